package com.fenneLin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenneLin.application.MyApplication;
import com.fenneLin.service.PurchaseHelper;
import com.fenneLin.views.BannerAddView;

public class ScreenUtils {

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen's metrics are read as they are needed, so a skin change leaves nothing to set up. */
    public static void init() {
    }

    /** The whole image; its width and height stay as they are. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        // Width and height are not applied. The result is null when the file can't be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static int getColor(int colorResId) {
        return MyApplication.getInstance().getResources().getColor(colorResId, null);
    }

    /** Stand-in for the ad service's display: shows the ad's title and link. */
    public static void showAdItem(Activity activity, Object item) {
        // item must be a BannerItem or the cast throws.
        BannerAddView.BannerItem ad = (BannerAddView.BannerItem) item;
        new AlertDialog.Builder(activity).setTitle(ad.title).setMessage(ad.link).show();
    }

    /** The VIP page goes through the billing stand-in. */
    public static void openVipPage() {
        PurchaseHelper.getInstance().start(MyApplication.getInstance().getTopActivity());
    }

    /** The color with an alpha given in percent. */
    public static int withAlpha(int color, int alpha) {
        // Alpha 0 to 100 maps to 0 to 255: 50 gives 127, so 0xff000000 becomes 0x7f000000. The
        // colour's own alpha is dropped first.
        return (color & 0xffffff) | ((alpha * 255 / 100) << 24);
    }
}
