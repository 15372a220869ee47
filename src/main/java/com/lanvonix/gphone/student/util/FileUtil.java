/*
 * Builds paths under the app's private files directory, creating the pictures folder on each call
 * so the returned path can be written at once; deleteImage does not report whether the deletion
 * worked.
 */
package com.lanvonix.gphone.student.util;

import com.lanvonix.gphone.student.LanvonixApplication;

import java.io.File;

/**
 * The pictures of the user's answers (photos and drawings) live in the app's pictures folder.
 */
public class FileUtil {
    public static String getSavePicturePath(String name) {
        File dir = new File(LanvonixApplication.getContext().getFilesDir(), "pictures");
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    public static void deleteImage(String path) {
        new File(path).delete();
    }
}
