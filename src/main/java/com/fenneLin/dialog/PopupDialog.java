/*
 * Inflates a layout into a dialog with no title and a transparent window, so only the layout's own
 * background shows. Callers choose where it sits, the dim behind it, and the animations. The enter
 * animation starts on the content view right after show. dismissWithAnimation dismisses only once
 * the exit animation ends.
 */
package com.fenneLin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A dialog showing a layout, placed and animated in by its caller.
 */
public class PopupDialog extends Dialog {
    private final View contentView;
    /**
     * Animation resource ids, where 0 means no animation.
     */
    private int enterAnim = 0;
    private int exitAnim = 0;

    public PopupDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(contentView);
        // A ColorDrawable of 0 is fully transparent, which hides the dialog's default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public View getContentView() {
        return contentView;
    }

    public void setAnimations(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    /** Dismisses after the exit animation, if there is one. */
    public void dismissWithAnimation() {
        // With no exit animation set, the dialog closes at once.
        if (exitAnim == 0) {
            dismiss();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), exitAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only at the animation's end lets the exit animation play out before
                // the window goes.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(animation);
    }

    @Override
    public void show() {
        // The dialog is shown first so that the view is attached before its animation starts.
        super.show();
        if (enterAnim != 0) {
            contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnim));
        }
    }

    /** Places the dialog by gravity, x offset and height (-1 fills the screen). */
    public void setPosition(int gravity, int x, int height, boolean cancelOnOutside) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only the sign of height counts: 300 gives WRAP_CONTENT, while 0 or -1 gives
        // MATCH_PARENT.
        params.height = height > 0 ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(cancelOnOutside);
    }

    public void setDimColor(int argb) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Only the alpha byte is used, and >>> keeps it unsigned. For example, 0x80000000 gives
        // 128/255, about 0.5, and the RGB part is ignored.
        getWindow().setDimAmount((argb >>> 24) / 255f);
    }

    public void setBackground(Drawable drawable) {
        contentView.setBackgroundDrawable(drawable);
    }
}
