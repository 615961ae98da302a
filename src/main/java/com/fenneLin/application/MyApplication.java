package com.fenneLin.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenneLin.activityComm.MainSlidingActivity;

/**
 * The application. It keeps the activity on top, which ActivityNavigator starts new screens from.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, before any activity exists.
     */
    private static MyApplication instance = null;
    /** Set before going back to the main screen, which then shows the shelf tab. */
    public static boolean backToShelf = false;
    /** Whether images are loaded; the shelf refreshes when needRefresh is set. */
    public static boolean imageMode = true;
    public static boolean needRefresh = false;
    /** Set once a reply has been posted. */
    public static boolean commentPosted = false;
    private Activity topActivity = null;
    private Bitmap openThumbnail = null;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered at start, so every activity from the first one updates topActivity.
        registerActivityLifecycleCallbacks(this);
    }

    /** The cover the reader opens from. */
    public void setOpenThumbnail(Bitmap bitmap) {
        openThumbnail = bitmap;
    }

    public void refreshBookshelf() {
        // Does nothing while the main screen is not alive.
        if (MainSlidingActivity.getInstance() != null) {
            MainSlidingActivity.getInstance().refreshShelf();
        }
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Both created and resumed mark an activity as top, so the one most recently shown wins.
        topActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is still top. ActivityNavigator then uses the
        // application until the next resume.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
