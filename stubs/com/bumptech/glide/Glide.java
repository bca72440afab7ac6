// Stand-in for Glide (its AndroidX dependencies are not served here): starts a RequestManager.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        // Ignores the context and binds to no lifecycle, unlike Glide.
        return new RequestManager();
    }
}
