/*
 * Holds the ad entries shown among the store's rows; ScreenUtils.showAdItem shows an item's title
 * and link.
 */
package com.fenneLin.views;

import java.io.Serializable;

/**
 * Ads shown among the store's rows.
 */
public class BannerAddView {
    public static class BannerItem implements Serializable {
        public String title;
        public String link;
        public String imageUrl;
        public int clickType;
        public Object largeImage;
        public Object nativeAd;
    }
}
