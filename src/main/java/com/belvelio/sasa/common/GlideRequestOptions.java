package com.belvelio.sasa.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 本类用于配置Glide加载参数
 *
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each override only forwards to its helper. The helper must call super, because calling the
     * overridden method on this would route straight back here and recurse without end.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return withSizeMultiplier(multiplier);
    }

    /**
     * Matched by parameter type: a(int) goes to withDrawableRes and ends in super.a(int), while
     * b(int) further down goes to withOtherDrawableRes and super.b(int).
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@DrawableRes int resourceId) {
        return withDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions frame(@IntRange(from = 0L) long frame) {
        return withFrame(frame);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions priority(@NonNull Priority priority) {
        return withPriority(priority);
    }

    /**
     * The parameter type c comes from Glide's load package; this override only passes it on to
     * withLoadSetting.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull c value) {
        return withLoadSetting(value);
    }

    /**
     * The raw Option and Object are passed to the generic withOption, which ties the value type to
     * the option only at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions set(@NonNull Option option, @NonNull Object value) {
        return withOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Transformation transformation) {
        return withTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    /**
     * The raw Class is handed to withResourceClass, which forwards it to super.decode.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions decode(@NonNull Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    /**
     * a(boolean) and b(boolean) end in two different superclass methods, withFlag and
     * withOtherFlag, so the two must not be swapped.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(boolean flag) {
        return withFlag(flag);
    }

    /**
     * The array is passed as the varargs of withTransformations, which hands it on unchanged to
     * super.a.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Transformation[] transformations) {
        return withTransformations(transformations);
    }

    /**
     * Both b() and clone() go to cloneOptions and so to super.b(). Object.clone is never reached,
     * and this body does not throw the declared CloneNotSupportedException.
     */
    @Override
    @CheckResult
    public BaseRequestOptions b() {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(@DrawableRes int resourceId) {
        return withOtherDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(@Nullable Drawable drawable) {
        return withDrawable(drawable);
    }

    /**
     * Forwards to withOptions, which lets the superclass apply method combine the given options
     * with these.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions apply(@NonNull BaseRequestOptions options) {
        return withOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(boolean flag) {
        return withOtherFlag(flag);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    /**
     * e() through j() map in order to applyFirstPreset through applySixthPreset, and each calls
     * the superclass method with the same letter.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions e() {
        return applyFirstPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions f() {
        return applySecondPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions g() {
        return applyThirdPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions h() {
        return applyFourthPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions i() {
        return applyFifthPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions j() {
        return applySixthPreset();
    }

    @Override
    @NonNull
    public BaseRequestOptions k() {
        return applyFirstState();
    }

    @Override
    @NonNull
    public BaseRequestOptions l() {
        return applySecondState();
    }

    /**
     * Each cast assumes the superclass returns this object or a copy of this class; any other
     * runtime type fails here with ClassCastException.
     */
    @CheckResult
    @NonNull
    public GlideRequestOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withFlag(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withPriority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withDrawable(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withDrawableRes(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withOtherDrawableRes(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withOtherFlag(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withLoadSetting(@NonNull c value) {
        return (GlideRequestOptions) super.a(value);
    }

    @CheckResult
    public GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.b();
    }

    /**
     * The type parameter Y makes the compiler check that the value matches the option's type.
     */
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions withOption(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withFrame(@IntRange(from = 0L) long frame) {
        return (GlideRequestOptions) super.frame(frame);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withDownsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applyFirstPreset() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applySecondPreset() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applyThirdPreset() {
        return (GlideRequestOptions) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applyFourthPreset() {
        return (GlideRequestOptions) super.h();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applyFifthPreset() {
        return (GlideRequestOptions) super.i();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions withTransformations(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applySixthPreset() {
        return (GlideRequestOptions) super.j();
    }

    /**
     * Accepts options of any type parameter and passes them to super.apply.
     */
    @CheckResult
    @NonNull
    public GlideRequestOptions withOptions(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @NonNull
    public GlideRequestOptions applyFirstState() {
        return (GlideRequestOptions) super.k();
    }

    @NonNull
    public GlideRequestOptions applySecondState() {
        return (GlideRequestOptions) super.l();
    }
}
