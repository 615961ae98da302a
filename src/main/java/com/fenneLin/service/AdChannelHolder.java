package com.fenneLin.service;

/**
 * Stand-in for the ad service's channel (the real one can't be had here): the default channel,
 * which shows native ads.
 */
public class AdChannelHolder {
    private static final AdChannelHolder instance = new AdChannelHolder();

    public static AdChannelHolder getInstance() {
        return instance;
    }

    public static int getChannel() {
        return 0;
    }
}
