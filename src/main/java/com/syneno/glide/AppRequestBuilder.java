/*
 * Extends Glide's RequestBuilder with app setters for priority, timeout, placeholder and override
 * size, each writing its result back into the inherited requestOptions field before returning this
 * builder. The overrides of load, apply, addListener and clone forward to named methods that call
 * the RequestBuilder version and cast the result. A chain started from AppRequestManager therefore
 * keeps the AppRequestBuilder type, and its app setters stay reachable after any of these calls.
 */
package com.syneno.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each app setter reads the options through getMutableOptions() and stores the result in
 * requestOptions. If they are not yet AppRequestOptions, the current requestOptions is first copied
 * into a new one, so earlier options survive.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Goes through loadObject, which calls RequestBuilder.load directly, so the call does not come
     * back into this override.
     */
    @Override
    public RequestBuilder load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadString(string);
    }

    @Override
    public RequestBuilder clone() {
        return copy();
    }

    /**
     * Built by AppRequestManager.asCustom, which passes its own Glide, itself as the manager and
     * its context.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Plain request options are wrapped so the app-specific setters can be applied to them
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).priority(priority);
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).priority(priority);
        }
        return this;
    }

    /**
     * The value is handed to RequestOptions.timeout unchanged, so any range rule is Glide's own.
     */
    public AppRequestBuilder<TranscodeType> setTimeout(int timeout) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).timeout(timeout);
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).timeout(timeout);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    /**
     * ImageLoader passes Integer.MIN_VALUE for both sides when no size is given, which is Glide's
     * Target.SIZE_ORIGINAL.
     */
    public AppRequestBuilder<TranscodeType> setOverrideSize(int width, int height) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).overrideSize(width, height);
        } else {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions).overrideSize(width, height);
        }
        return this;
    }


    /**
     * RequestBuilder.apply returns the same builder, so the cast holds and the chain keeps the app
     * setters.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }




    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(listener);
    }


    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }


    /**
     * RequestBuilder.clone copies through Object.clone, which keeps the runtime class, so the cast
     * to AppRequestBuilder holds; clone() is routed here as well.
     */
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> copy() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }


}
