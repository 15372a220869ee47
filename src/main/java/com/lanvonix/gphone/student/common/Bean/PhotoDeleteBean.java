package com.lanvonix.gphone.student.common.Bean;

/**
 * Posted when the user deletes a picture in PhotoActivity; formId is the opener's hashCode().
 */
public class PhotoDeleteBean {
    public int formId;
    public int deleteId;
    public String url;
}
