/*
 * Sets Glide's app-wide default request options: applyOptions hands the result of
 * createRequestOptions to the GlideBuilder. The defaults prefer ARGB_8888 decoding, use the
 * AUTOMATIC disk cache strategy and scale with fitCenter.
 */
package com.syneno.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public final class GlideAPPModule extends AppGlideModule {

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(createRequestOptions());
    }

    public static RequestOptions createRequestOptions() {
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter();

        // Hardware bitmaps exist only from Android O (API 26) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reassigned because a RequestOptions setter may return a clone rather than the same
            // object.
            requestOptions = requestOptions.disallowHardwareConfig();
        }

        return requestOptions;
    }

}
