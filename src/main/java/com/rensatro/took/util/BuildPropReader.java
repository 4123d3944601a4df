/*
 * Loads the system build.prop file into a Properties object and answers lookups with a default
 * value. Each getInstance call reads the file again; the constructor throws IOException when the
 * file cannot be opened or read, and closes the stream on every path.
 */
package com.rensatro.took.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {

    private BuildPropReader() throws IOException {
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Field initializers run before the constructor body, so this is ready when load is called
     * even though it is declared later.
     */
    private final Properties properties = new Properties();

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public static BuildPropReader getInstance() throws IOException {
        return new BuildPropReader();
    }

}
