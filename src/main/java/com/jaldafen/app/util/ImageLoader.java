package com.jaldafen.app.util;

import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.jaldafen.app.R;

public class ImageLoader {

    /**
     * Shared options reused by every call without an id, so no new object is built each time.
     */
    private static final com.bumptech.glide.f.d defaultOptions =
            new com.bumptech.glide.f.d().h();

    public static void load(String url, ImageView imageView) {
        loadWithId(url, imageView, -1L);
    }

    public static void loadWithTimestamp(String url, ImageView imageView) {
        com.bumptech.glide.f.d options = new com.bumptech.glide.f.d()
                .h()
                .b(new com.bumptech.glide.g.b(String.valueOf(System.currentTimeMillis())));
        c_2.a(imageView).a(url).a(options).a(imageView);
    }

    public static void loadWithId(String url, ImageView imageView, long id) {
        com.bumptech.glide.f.d options;
        // Only a non-negative id gets the default head placeholders and an id based signature; the
        // same id reuses the cached image.
        if (id >= 0) {
            options = new com.bumptech.glide.f.d()
                    .h()
                    .a(R.drawable.default_head)
                    .b(R.drawable.default_head)
                    .b(new com.bumptech.glide.g.b(String.valueOf(id)));
        } else {
            options = defaultOptions;
        }
        c_2.a(imageView).a(url).a(options).a(imageView);
    }
}
