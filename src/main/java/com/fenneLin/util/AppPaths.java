package com.fenneLin.util;

import com.fenneLin.application.MyApplication;

/** Where the app keeps its books. */
public class AppPaths {
    /**
     * Set once when the class loads, so MyApplication must exist by then.
     */
    public static String rootDir = MyApplication.getInstance().getFilesDir().getPath();
}
