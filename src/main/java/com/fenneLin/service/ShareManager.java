package com.fenneLin.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenneLin.activityComm.BookBarBookSharePublish;
import com.fenneLin.bookshare.BookShareMeta;

/**
 * Stand-in for the social sharing service (the real one can't be had here): sends the text and
 * link with Android's ACTION_SEND; success when something takes it, failure when nothing does.
 */
public class ShareManager {
    public interface ShareListener {
        void onShareCancel(int platform);

        void onShareFailure(int platform);

        void onShareSuccess(int platform);
    }

    private static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    public void share(Activity activity, int platform, String title, String content, String linkUrl, String imageUrl,
            Bitmap bitmap, ShareListener listener) {
        // The title is the subject and the chooser's title; the link follows the text after one
        // space.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content + " " + linkUrl);
        // With no app to take the text, no chooser opens and the listener hears failure. The
        // listener must not be null.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            listener.onShareFailure(platform);
            return;
        }
        activity.startActivity(Intent.createChooser(send, title));
        // Success is reported once the chooser opens, before the user picks or backs out, so
        // onShareCancel never comes from here.
        listener.onShareSuccess(platform);
    }

    /** Opens the book bar's post screen with the args. */
    public void publishToBookBar(Activity activity, BookShareMeta.MBookBarPublishArgs args, boolean attach,
            ShareListener listener) {
        // The args travel as the extra default_intent_key, so their class must be Serializable or
        // Parcelable.
        activity.startActivity(new Intent(activity, BookBarBookSharePublish.class).putExtra("default_intent_key", args));
    }
}
