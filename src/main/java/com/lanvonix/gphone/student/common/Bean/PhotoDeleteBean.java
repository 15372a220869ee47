/*
 * EventBus message for a deleted picture: deleteId is its position in the list that was shown, and
 * url is the path string it was opened with.
 */
package com.lanvonix.gphone.student.common.Bean;

/**
 * Posted when the user deletes a picture in PhotoActivity; fromId is the opener's hashCode().
 */
public class PhotoDeleteBean {
    public int fromId;
    public int deleteId;
    public String url;
}
