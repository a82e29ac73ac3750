/*
 * A RequestManager whose builders are AppRequestBuilder objects and whose stored options are kept
 * as AppRequestOptions. as(Class) is sent to asCustom, and Glide's asBitmap, asDrawable and
 * load(Object) all build through as(). That makes the casts in asBitmap, asDrawable and loadAny
 * hold, so callers reach the app setters.
 */
package com.syneno.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asCustom(resourceClass);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadAny(model);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The new builder is tied to this manager, so its loads follow this manager's lifecycle.
     */
    public <ResourceType> AppRequestBuilder<ResourceType> asCustom(Class<ResourceType> resourceType) {
        return new AppRequestBuilder<>(this.glide, this, resourceType, context);
    }


    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }




    public AppRequestBuilder<Drawable> loadAny(Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }



    // Options are always stored as AppRequestOptions so the app-specific setters apply
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // Plain RequestOptions, such as the defaults from GlideAPPModule.createRequestOptions,
            // are copied by applyOptions into a new AppRequestOptions, keeping every setting they
            // mark as set.
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
