/*
 * Stores and loads whole text files under the app cache path from Constant, one string per file
 * name. writeCache replaces any existing file with the new content. readCache returns the full
 * text, an empty string when the file is absent, or null when reading fails, so callers can tell
 * the three cases apart. I/O errors are logged rather than thrown.
 */
package com.melnonia.aiacn.utils;

import android.util.Log;

import com.melnonia.aiacn.data.Constant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

public class CacheUtils {
    private static CacheUtils instance = null;

    public static synchronized CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }
        return instance;
    }

    public String readCache(String fileName) {
        String cacheString = null;
        BufferedReader bufferedReader = null;
        try {
            String filePath = Constant.getAppCachePath();
            File cacheDir = new File(filePath);
            // The path is plain string concatenation of the directory path and fileName, with no
            // separator inserted, so a name meant to sit inside the directory must carry its own
            // leading separator.
            File file = new File(cacheDir + fileName);
            if (!file.exists()) {
                return "";
            }
            bufferedReader = new BufferedReader(new FileReader(file));
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            int count;
            // Copies in 1024-char chunks until read returns -1, so a file of any length is read
            // whole.
            while ((count = bufferedReader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            cacheString = writer.toString();
        } catch (Exception e) {
            cacheString = null;
            Log.e("CacheUtils", e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheString;
    }

    public void writeCache(String fileName, String content) {
        BufferedWriter writer = null;
        try {
            String filePath = Constant.getAppCachePath();
            File cacheDir = new File(filePath);
            // The result of mkdir is ignored, so a directory that already exists is not a problem.
            cacheDir.mkdir();
            File file = new File(cacheDir + fileName);
            // The old file is deleted before a fresh one is created, so the new content fully
            // replaces the old.
            if (file.exists()) {
                com.blankj.utilcode.utils.FileUtils.deleteFile(file);
            }
            com.blankj.utilcode.utils.FileUtils.createOrExistsFile(file);
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            Log.e("CacheUtils", e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
