package com.fenneLin.image;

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
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(final ImageView view, boolean flag) {
        final String url = (String) view.getTag(R.id.tag_first);
        final File file = new File(MyApplication.getInstance().getCacheDir(), "img" + url.hashCode());
        if (file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        HttpRequest request = new HttpRequest(0, url, HttpRequest.Method.METHOD_GET, new HttpCallback() {
            @Override
            public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                // The view may have been given another url meanwhile.
                if (httpStatus == 200 && url.equals(view.getTag(R.id.tag_first))) {
                    view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
            }
        }, null);
        request.setSavePath(file.getPath());
        HttpEngine.getInstance().enqueue(request);
    }
}
