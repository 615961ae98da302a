package com.fenneLin.activityManager;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * A page of the main screen. The host activity hands it key events first.
 */
public class BaseFragment extends Fragment {
    protected View rootView = null;
    protected Activity activity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for subclasses from attach onward; null before then.
        this.activity = activity;
    }

    public void applyTheme(boolean dayNightChanged) {
    }

    /** Returns true when the page used the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default is false, so the host passes the key on to its own handling.
        return false;
    }

    public void refreshAvatar() {
    }

    public boolean isViewCreated() {
        // rootView is set by the subclass; until then this reports false.
        return rootView != null;
    }
}
