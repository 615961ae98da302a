package com.fenneLin.util;

import android.content.Intent;

/**
 * Screens hand their results here first, for the outside services that answer through them; the
 * stand-ins used here answer directly, so none is waiting.
 */
public class ActivityResultHelper {

    /**
     * Does nothing; any code and null data are accepted.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
