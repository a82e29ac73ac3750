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

/**
 * Each overridden Glide method calls a typed method that in turn calls super. Callers therefore
 * get AppRequestOptions back, and the overrides cannot loop into each other.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions A() {
        return centerCrop();
    }

    @Override
    public RequestOptions E() {
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions E(int timeout) {
        return timeout(timeout);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public RequestOptions E(Transformation transform) {
        return bitmapTransform(transform);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions apply(RequestOptions other) {
        return applyOptions(other);
    }

    @Override
    public RequestOptions E(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public RequestOptions G() {
        return fitCenter();
    }

    @Override
    public RequestOptions H() {
        return autoClone();
    }

    @Override
    public RequestOptions J() {
        return centerInside();
    }

    @Override
    public RequestOptions M() {
        return circleCrop();
    }

    @Override
    public RequestOptions P() {
        return optionalCenterInside();
    }

    @Override
    public RequestOptions R() {
        return optionalCircleCrop();
    }

    @Override
    public RequestOptions T(int resourceId) {
        return error(resourceId);
    }

    /**
     * Never throws CloneNotSupportedException, despite the declaration; it returns copyOptions().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public RequestOptions d() {
        return noAnimation();
    }

    @Override
    public RequestOptions l(int resourceId) {
        return placeholder(resourceId);
    }

    /**
     * Reaches super.signature through transform(Key).
     */
    @Override
    public RequestOptions signature(Key key) {
        return transform(key);
    }

    /**
     * Reaches super.decode through setResourceClass.
     */
    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions l(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions z() {
        return dontAnimate();
    }


    /**
     * Every cast below holds only while the superclass method returns this object or a copy of the
     * same runtime class. Otherwise it throws ClassCastException.
     */
    public final AppRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.E(skip);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }


    @Override
    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * Goes through super.E(int), the same method that E(int) above routes to.
     */
    public final AppRequestOptions timeout(int timeout) {
        return (AppRequestOptions) super.E(timeout);
    }

    public final AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.l(resourceId);
    }

    public final AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (AppRequestOptions) super.l(onlyRetrieveFromCache);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public final AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.T(resourceId);
    }

    /**
     * Despite its name, this sets the request signature through super.signature and applies no
     * Transformation.
     */
    public final AppRequestOptions transform(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    /**
     * This is the copy that clone() and E() both return.
     */
    public final AppRequestOptions copyOptions() {
        return (AppRequestOptions) super.E();
    }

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

    public final AppRequestOptions noAnimation() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.A();
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.G();
    }

    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.J();
    }

    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.P();
    }

    public final AppRequestOptions bitmapTransform(Transformation<Bitmap> transform) {
        return (AppRequestOptions) super.E(transform);
    }

    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.M();
    }

    public final AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.R();
    }

    /**
     * The builder and the manager use this to turn plain RequestOptions into this class.
     */
    public final AppRequestOptions applyOptions(RequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    public final AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.z();
    }

    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.H();
    }
}
