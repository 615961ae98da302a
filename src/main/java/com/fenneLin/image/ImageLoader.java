package com.fenneLin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.liuyue.reader.R;

import java.io.File;

/**
 * Loads the image at the url in the view's tag R.id.tag_first into the view, through a file
 * cache.
 */
public class ImageLoader {
    /** Told when a view's image has loaded; set it in the view's tag R.id.tag_third. */
    public interface ImageLoadListener {
        void onImageLoaded(ImageView img, boolean result, String imgUrl);
    }

    private static final ImageLoader instance = new ImageLoader();
    public static int coverCacheType = 1;

    public static ImageLoader getInstance() {
        return instance;
    }

    public String getCachePath(String url, int cacheType) {
        // The file is named after url.hashCode(): urls with the same hash share one file, and
        // negative hashes give names such as "img-5".
        return new File(MyApplication.getInstance().getCacheDir(), "img" + url.hashCode()).getPath();
    }

    /** The cached image, with state[0] 1, or null with state[0] 0. */
    public Bitmap getCachedBitmap(String url, int version, int[] state) {
        File file = new File(getCachePath(url, coverCacheType));
        // A file that exists but fails to decode gives state 1 with a null bitmap.
        state[0] = file.exists() ? 1 : 0;
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void loadImage(final ImageView view, boolean flag) {
        // The tag must hold a non-null url; hashCode is called on it.
        final String url = (String) view.getTag(R.id.tag_first);
        final File file = new File(getCachePath(url, coverCacheType));
        // On a cache hit, the image and listener are set before loadImage returns.
        if (file.exists()) {
            show(view, file, url);
            return;
        }
        HttpRequest request = new HttpRequest(0, url, HttpRequest.Method.METHOD_GET, new HttpCallback() {
            @Override
            public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                // The view may have been given another url meanwhile.
                if (httpStatus == 200 && url.equals(view.getTag(R.id.tag_first))) {
                    show(view, file, url);
                }
            }
        }, null);
        // The body goes straight into the cache file, so later loads hit the cache.
        request.setSavePath(file.getPath());
        HttpEngine.getInstance().enqueue(request);
    }

    private static void show(ImageView view, File file, String url) {
        view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        ImageLoadListener listener = (ImageLoadListener) view.getTag(R.id.tag_third);
        if (listener != null) {
            // The result here is always true.
            listener.onImageLoaded(view, true, url);
        }
    }
}
