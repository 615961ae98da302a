/*
 * An image view laid under half-transparent black at night, unless the owner turns that off.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenneLin.config.Config;

/** An image view that is dimmed at night. */
public class AutoNightImageView extends ImageView {
    private boolean nightEnabled = true;

    public AutoNightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNightEnabled(boolean enabled) {
        nightEnabled = enabled;
    }

    /**
     * Reads the mode only when called, so it must be called again after night mode or
     * setNightEnabled changes; SRC_ATOP darkens only the image's own pixels.
     */
    public void applyNightMode() {
        if (nightEnabled && Config.ReaderSec.iNightmode) {
            setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
