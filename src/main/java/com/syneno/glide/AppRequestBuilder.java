package com.syneno.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each app setter reads the options through E() and stores the result in l. If E() is not yet an
 * AppRequestOptions, the current l is first copied into a new one, so earlier options survive.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * These overrides route to typed methods that call super, so they cannot recurse back into
     * themselves.
     */
    @Override
    public RequestBuilder E(RequestListener listener) {
        return addListener(listener);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadString(string);
    }

    /**
     * Never throws CloneNotSupportedException, despite the declaration; it returns copy().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public RequestBuilder l() {
        return copy();
    }

    /**
     * Package-private, so only this package creates instances, e.g. AppRequestManager.asCustom.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Plain request options are wrapped so the app-specific setters can be applied to them
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        if (E() instanceof AppRequestOptions) {
            l = ((AppRequestOptions) E()).priority(priority);
        } else {
            l = new AppRequestOptions().applyOptions(l).priority(priority);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> setTimeout(int timeout) {
        if (E() instanceof AppRequestOptions) {
            l = ((AppRequestOptions) E()).timeout(timeout);
        } else {
            l = new AppRequestOptions().applyOptions(l).timeout(timeout);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
        if (E() instanceof AppRequestOptions) {
            l = ((AppRequestOptions) E()).placeholder(resourceId);
        } else {
            l = new AppRequestOptions().applyOptions(l).placeholder(resourceId);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> setOverrideSize(int width, int height) {
        if (E() instanceof AppRequestOptions) {
            l = ((AppRequestOptions) E()).overrideSize(width, height);
        } else {
            l = new AppRequestOptions().applyOptions(l).overrideSize(width, height);
        }
        return this;
    }


    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        // Every cast in this class assumes that super returns this builder or a copy of the same
        // class.
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }




    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.E(listener);
    }


    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }


    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> copy() {
        return (AppRequestBuilder<TranscodeType>) super.l();
    }


}
