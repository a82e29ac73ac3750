/*
 * A RequestOptions subclass whose setters return AppRequestOptions, so chained calls keep the type
 * that AppRequestBuilder and AppRequestManager test for. Each method calls the RequestOptions
 * version and casts the result. RequestOptions setters return the same object or a clone made
 * through clone(), and both keep this class, so the casts hold. Glide's clone, sizeMultiplier,
 * override, set, apply, signature and decode are routed to final methods such as copyOptions or
 * overrideSize. Those methods call the super version directly rather than the override, so a pair
 * never calls itself in a loop.
 */
package com.syneno.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    /**
     * Calls overrideSize, which invokes super.override rather than this method, so the pair does
     * not recurse.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    /**
     * The raw Option and Object are forwarded to the generic setOption with no check that the
     * value fits the option's type.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return setOption(option, value);
    }

    /**
     * AppRequestBuilder and AppRequestManager wrap plain options by calling applyOptions on a new
     * instance; this override sends Glide's own apply calls the same way.
     */
    @Override
    public RequestOptions apply(RequestOptions other) {
        return applyOptions(other);
    }

    /**
     * Reaches super.signature through setSignature.
     */
    @Override
    public RequestOptions signature(Key key) {
        return setSignature(key);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }


    /**
     * Glide's RequestOptions rejects a multiplier below 0 or above 1 with
     * IllegalArgumentException.
     */
    public final AppRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }


    /**
     * AppRequestBuilder.priority stores the returned object as the builder's options.
     */
    @Override
    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public final AppRequestOptions timeout(int timeout) {
        return (AppRequestOptions) super.timeout(timeout);
    }

    @Override
    public final AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Named apart from override(int, int) so AppRequestBuilder.setOverrideSize has a typed entry;
     * width and height go to Glide unchanged.
     */
    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public final AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    /**
     * This sets the request signature through super.signature and applies no Transformation.
     */
    public final AppRequestOptions setSignature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    /**
     * This is the copy that clone() returns.
     */
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.clone();
    }

    /**
     * The generic signature ties the value type to the option, unlike the raw set override.
     */
    public final <T> AppRequestOptions setOption(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public final AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final AppRequestOptions format(DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    /**
     * GlideAPPModule applies this to its defaults on Android O and later.
     */
    @Override
    public final AppRequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final AppRequestOptions transform(Transformation<Bitmap> transform) {
        return (AppRequestOptions) super.transform(transform);
    }

    @Override
    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public final AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    /**
     * Glide copies only the settings that other marks as set and keeps the rest; for example,
     * applying options that set only a placeholder onto options with HIGH priority leaves HIGH in
     * place.
     */
    public final AppRequestOptions applyOptions(RequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public final AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    /**
     * Once auto clone is on and the options are locked, Glide makes later setters work on a clone.
     * That clone comes from clone(), so it is an AppRequestOptions and the casts still hold.
     */
    @Override
    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
}
