/*
 * A singleton whose loadImage starts a Glide load of a URL string into an ImageView, tied to the
 * lifecycle Glide.with finds for the given Context.
 */
package com.syneno.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class GlideImageLoader {
    public static final GlideImageLoader INSTANCE = new GlideImageLoader();

    // private constructor
    private GlideImageLoader() {
    }

    public final void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

}
