package com.fenneLin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.liuyue.reader.R;

/**
 * Builds a PopupDialog with a title, a message and buttons: ok_btn answers 0, cancel_btn 1.
 */
public class PopupDialogBuilder {
    public interface PopupClickListener {
        void onClick(int which);
    }

    private final PopupDialog dialog;

    private PopupDialogBuilder(PopupDialog dialog) {
        this.dialog = dialog;
    }

    public static PopupDialogBuilder create(Context context, int layoutResId, boolean cancelable) {
        PopupDialog dialog = new PopupDialog(context, layoutResId);
        dialog.setCancelable(cancelable);
        return new PopupDialogBuilder(dialog);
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
            final int which = i;
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(which);
                }
            });
        }
        return this;
    }

    /** Shows the dialog and returns it. */
    public PopupDialog build() {
        dialog.show();
        return dialog;
    }
}
