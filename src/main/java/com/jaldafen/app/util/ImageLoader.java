/*
 * Loads remote images into ImageViews through Glide with center cropping. The options chosen
 * control whether a cached copy may be reused. A plain load shares one options object and a
 * timestamp load forces a new cache key each call. An id load keys the cache on the id and shows a
 * default head image while loading or on error.
 */
package com.jaldafen.app.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.jaldafen.app.R;

public class ImageLoader {

    private static final RequestOptions defaultOptions =
            new RequestOptions().centerCrop();

    public static void load(String url, ImageView imageView) {
        // -1 selects the shared default options, which have no placeholder.
        loadWithId(url, imageView, -1L);
    }

    public static void loadWithTimestamp(String url, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
        Glide.with(imageView).load(url).apply(options).into(imageView);
    }

    public static void loadWithId(String url, ImageView imageView, long id) {
        RequestOptions options;
        // Any id of 0 or more, 0 included, becomes the signature, so a changed id gives a new
        // cache entry for the same url.
        if (id >= 0) {
            options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .signature(new ObjectKey(String.valueOf(id)));
        } else {
            options = defaultOptions;
        }
        Glide.with(imageView).load(url).apply(options).into(imageView);
    }
}
