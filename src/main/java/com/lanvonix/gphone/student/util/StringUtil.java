/*
 * Strips the folder and only the last extension: "/x/a.b.png" gives "a.b", and a name with no dot
 * is returned whole.
 */
package com.lanvonix.gphone.student.util;

import java.io.File;

public class StringUtil {
    /**
     * The file name of a picture's path without its extension: "/x/photo.jpg" gives "photo".
     */
    public static String getPictureName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
