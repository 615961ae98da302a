package com.fenneLin.content;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves downloaded book text.
 */
public class ContentLoader {

    /** Returns the path, or null when the file can't be written. */
    public static String saveContent(String path, StringBuilder content) {
        try {
            // Missing directories are created. Any failure, including a path with no parent,
            // returns null.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            out.write(content.toString().getBytes("UTF-8"));
            out.close();
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}
