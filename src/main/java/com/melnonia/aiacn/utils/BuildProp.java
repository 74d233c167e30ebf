/*
 * Reads the system partition's build.prop into a Properties table and answers key lookups,
 * returning the caller's default for keys that are absent.
 */
package com.melnonia.aiacn.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
    private final Properties props;

    private BuildProp() throws IOException {
        props = new Properties();
        FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));

        props.load(fis);
        fis.close();
    }

    public String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    /**
     * Each call rereads the file, and an I/O failure reaches the caller as an IOException.
     */
    public static BuildProp getInstance() throws IOException {

        return new BuildProp();
    }

}
