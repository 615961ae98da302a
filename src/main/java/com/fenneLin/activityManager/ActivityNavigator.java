/*
 * Every start goes through getContext, which takes MyApplication's top activity or, when there is
 * none, the application itself. openForResult skips this and starts from the activity it is given,
 * so the result returns to it.
 */
package com.fenneLin.activityManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenneLin.application.MyApplication;

/**
 * Starts screens from the activity on top, or from the application when none is shown.
 */
public class ActivityNavigator {
    private static final ActivityNavigator instance = new ActivityNavigator();

    public static ActivityNavigator getInstance() {
        return instance;
    }

    private Context getContext() {
        Activity top = MyApplication.getInstance().getTopActivity();
        // The top activity is set on create and resume and cleared only when that same activity is
        // destroyed, so it may be a paused one.
        return top != null ? top : MyApplication.getInstance();
    }

    public void start(Intent intent) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openForResult(Activity from, Class<?> cls, int requestCode, Bundle extras) {
        // The result reaches from.onActivityResult with requestCode.
        from.startActivityForResult(new Intent(from, cls).putExtras(extras), requestCode);
    }

    /** Back to that screen, closing those above it. */
    public void backTo(Class<?> cls) {
        // With SINGLE_TOP, an existing instance in the task is reused and gets onNewIntent instead
        // of being recreated.
        start(new Intent(getContext(), cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void start(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(getContext(), cls);
        // Null extras means none are added.
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(intent);
    }
}
