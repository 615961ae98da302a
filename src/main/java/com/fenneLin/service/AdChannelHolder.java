package com.fenneLin.service;

/**
 * Stand-in for the ad service's channel (the real one can't be had here): the default channel,
 * which shows native ads.
 */
public class AdChannelHolder {
    private static final AdChannelHolder instance = new AdChannelHolder();
    /**
     * Static fields shared by every caller; nothing here resets them, so they keep their values
     * until the process ends.
     */
    private static boolean shareRewardPending = false;
    private static int shareCount = 0;

    public static AdChannelHolder getInstance() {
        return instance;
    }

    public static int getChannel() {
        // Always 0, the default channel.
        return 0;
    }

    /** The channel's settings come with the app here; nothing to fetch again. */
    public void refresh() {
    }

    /** Whether a share is to be rewarded, and the shares rewarded so far. */
    public static boolean isShareRewardPending() {
        return shareRewardPending;
    }

    public static void setShareRewardPending(boolean pending) {
        shareRewardPending = pending;
    }

    public static int getShareCount() {
        return shareCount;
    }

    public static void setShareCount(int count) {
        shareCount = count;
    }
}
