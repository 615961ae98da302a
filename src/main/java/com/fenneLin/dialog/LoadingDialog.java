/*
 * Shows a spinning ProgressDialog with no title, which back can cancel, either with no message or
 * with the given one.
 */
package com.fenneLin.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** A cancelable dialog shown while a request runs. */
public class LoadingDialog {

    public static Dialog show(Context context) {
        return ProgressDialog.show(context, null, null, true, true);
    }

    public static Dialog showWithMessage(Context context, String message) {
        return ProgressDialog.show(context, null, message, true, true);
    }
}
