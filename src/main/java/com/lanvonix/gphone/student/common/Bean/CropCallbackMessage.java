/*
 * Plain EventBus message; a subscriber compares fromId with its own hashCode() before it uses the
 * path.
 */
package com.lanvonix.gphone.student.common.Bean;

/**
 * Posted when CameraActivity has a photo: fromId is the opener's hashCode(), path the photo file.
 */
public class CropCallbackMessage {
    public int fromId;
    public String path;
}
