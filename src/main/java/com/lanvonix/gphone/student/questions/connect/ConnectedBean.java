/*
 * Mutable holder that joins two ConnectItemBean ends into one connection; ConnectResultAdapter
 * shows both texts on one row and hands the whole pair to its delete listener.
 */
package com.lanvonix.gphone.student.questions.connect;

/**
 * A pair the user connected: its left and right choice.
 */
public class ConnectedBean {
    private ConnectItemBean leftItem;
    private ConnectItemBean rightItem;

    public ConnectItemBean getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(ConnectItemBean leftItem) {
        this.leftItem = leftItem;
    }

    public ConnectItemBean getRightItem() {
        return rightItem;
    }

    public void setRightItem(ConnectItemBean rightItem) {
        this.rightItem = rightItem;
    }
}
