// Stand-in for the utilcode library (com.blankj:utilcode): file helpers.
package com.blankj.utilcode.utils;

import com.melnonia.aiacn.entity.VideoInfo;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the file, and its parent folders, when it does not exist yet.
     */
    public static boolean createOrExistsFile(File file) {
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * The extension in lower case without the dot, "" when the name has none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * A VideoInfo for a local video file: name without extension, path, file name and size.
     */
    public static VideoInfo toVideoInfo(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        VideoInfo info = new VideoInfo();
        info.setName(dot < 0 ? fileName : fileName.substring(0, dot));
        info.setLocalPath(file.getAbsolutePath());
        info.setFileName(fileName);
        info.setFilesize(file.length());
        info.setIsLocalVideo(1);
        return info;
    }
}
