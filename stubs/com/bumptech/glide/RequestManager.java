// Stand-in for Glide's RequestManager: decodes the image file at the loaded path into the view.
package com.bumptech.glide;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class RequestManager {
    private String path;

    public RequestManager load(String path) {
        this.path = path;
        return this;
    }

    public void into(ImageView view) {
        // Decodes at full size on the calling thread, unlike Glide, which loads asynchronously and
        // caches.
        view.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
