/*
 * Event posted on EventBus by PaletteActivity once a drawing is saved, telling receivers whose
 * picture changed.
 */
package com.lanvonix.gphone.student.questions.operation;

/**
 * Posted when PaletteActivity has saved a drawing; fromId is the opener's hashCode().
 */
public class PictureModifiedMessage {
    public int fromId;
}
