/*
 * Creates and shows a PopupDialog straight away, and its chained setters then fill the title_tv,
 * message_tv, ok_btn and cancel_btn views by id. The layout used must therefore contain those ids.
 * setListener makes both buttons dismiss the dialog and report 0 for ok or -1 for cancel. build
 * and getDialog both return that same dialog.
 */
package com.fenneLin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.liuyue.reader.R;

/**
 * Builds a PopupDialog with a title, a message and buttons: ok_btn answers 0, cancel_btn -1.
 */
public class PopupDialogBuilder {
    public interface PopupClickListener {
        void onClick(int which);
    }

    /**
     * Each builder wraps exactly the one dialog made in create.
     */
    private final PopupDialog dialog;

    private PopupDialogBuilder(PopupDialog dialog) {
        this.dialog = dialog;
    }

    /** The dialog shows from here on. */
    public static PopupDialogBuilder create(Context context, int layoutResId, boolean cancelable) {
        PopupDialog dialog = new PopupDialog(context, layoutResId);
        dialog.setCancelable(cancelable);
        // The dialog is shown before any setter runs, so later calls change a dialog that is
        // already on screen.
        dialog.show();
        return new PopupDialogBuilder(dialog);
    }

    public static PopupDialogBuilder create(Context context, boolean cancelable) {
        // Uses the cmcc_dialog_orderconfirm layout, which supplies the button, title and message
        // ids.
        return create(context, R.layout.cmcc_dialog_orderconfirm, cancelable);
    }

    /** Style 0 is the plain dialog. */
    public static PopupDialogBuilder createStyled(Context context, int style, boolean cancelable) {
        return create(context, cancelable);
    }

    public PopupDialog getDialog() {
        return dialog;
    }

    /** The buttons' labels; a null negative one has no button. */
    public PopupDialogBuilder setButtons(String positive, String negative) {
        ((TextView) dialog.findViewById(R.id.ok_btn)).setText(positive);
        ((TextView) dialog.findViewById(R.id.cancel_btn)).setText(negative);
        // GONE hides the cancel button and takes away its space, leaving ok alone.
        dialog.findViewById(R.id.cancel_btn).setVisibility(negative == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public PopupDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** -1 fills the screen's width or height. */
    public PopupDialogBuilder setSize(int width, int height) {
        // The values go straight to setLayout, where -1 equals MATCH_PARENT.
        dialog.getWindow().setLayout(width, height);
        return this;
    }

    public PopupDialogBuilder setMessage(String message) {
        ((TextView) dialog.findViewById(R.id.message_tv)).setText(message);
        return this;
    }

    /** Names the first button. */
    public PopupDialogBuilder addButton(String label, Object tag) {
        ((TextView) dialog.findViewById(R.id.ok_btn)).setText(label);
        return this;
    }

    public PopupDialogBuilder setContent(String title, String message) {
        ((TextView) dialog.findViewById(R.id.title_tv)).setText(title);
        ((TextView) dialog.findViewById(R.id.message_tv)).setText(message);
        return this;
    }

    public PopupDialogBuilder setButtonColors(int dayColor, int nightColor) {
        for (int id : new int[] { R.id.ok_btn, R.id.cancel_btn }) {
            ((TextView) dialog.findViewById(id)).setTextColor(Config.ReaderSec.iNightmode ? nightColor : dayColor);
        }
        return this;
    }

    public PopupDialogBuilder setDimColor(int argb) {
        dialog.setDimColor(argb);
        return this;
    }

    public PopupDialogBuilder setListener(final PopupClickListener listener) {
        final int[] ids = { R.id.ok_btn, R.id.cancel_btn };
        for (int i = 0; i < ids.length; i++) {
            // The index is negated: ok_btn at 0 reports 0, and cancel_btn at 1 reports -1.
            final int which = -i;
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already dismissed by the time the listener runs.
                    dialog.dismiss();
                    listener.onClick(which);
                }
            });
        }
        return this;
    }

    public PopupDialog build() {
        return dialog;
    }
}
