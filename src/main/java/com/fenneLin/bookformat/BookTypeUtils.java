/*
 * Maps a file extension to a book type code and renders a byte count as a short size label.
 */
package com.fenneLin.bookformat;

/**
 * Book file types and sizes.
 */
public class BookTypeUtils {

    /** 1 epub, 2 mobi, 0 text. */
    public static int getBookType(String fileType) {
        return "epub".equalsIgnoreCase(fileType) ? 1 : "mobi".equalsIgnoreCase(fileType) ? 2 : 0;
    }

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Below 1 MiB the value is divided once, so 1536 gives "1.5K"; at 1 MiB and above it is
        // divided twice, so 3145728 gives "3.0M".
        return size < 1024 * 1024 ? String.format("%.1fK", size / 1024f) : String.format("%.1fM", size / 1024f / 1024f);
    }
}
