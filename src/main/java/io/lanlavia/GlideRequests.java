/*
 * Narrows Glide's request manager so that each way of starting a load returns a GlideRequest, and
 * default options are kept as GlideOptions. Every override calls the base class and only casts the
 * result. The casts hold because the base class builds its requests through as(), which here
 * always creates a GlideRequest. Callers can therefore chain the typed builder methods straight
 * after load, asBitmap or download without casting themselves.
 */
package io.lanlavia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Adds no state of its own. The constructor passes the Glide instance, lifecycle, request tree
 * node and context straight to the base manager, which ties its requests to that lifecycle.
 */
public class GlideRequests extends com.bumptech.glide.RequestManager {
  public GlideRequests(
      @NonNull Glide glide,
      @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
      @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // The one place that creates request builders. Every cast in the methods below depends on this
    // returning a GlideRequest for the requested resource class.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions toApply) {
    // Returns this same manager, so the cast only restores the subclass type for chaining.
    // setDefaultRequestOptions below works the same way but replaces the defaults instead of
    // merging into them.
    return (GlideRequests) super.applyDefaultRequestOptions(toApply);
  }

  @NonNull
  @Override
  public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // The bitmap, GIF and drawable variants each fix the decoded resource type; the cast is sound
    // because the base class builds them through as().
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
    return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> asDrawable() {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.asDrawable();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable Bitmap bitmap) {
    // Every load overload starts a Drawable request for the given model, so a Bitmap, file, URI,
    // string, resource id or byte array is shown as a Drawable.
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable String string) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(string);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable File file) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(resourceId);
  }

  /**
   * @deprecated Loading with a URL Object is deprecated. Consider {@link #load(String)} and {@link
   *     #load(Uri)}. Consider using a custom type and {@link
   *     com.bumptech.glide.load.model.ModelLoader}.
   */
  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable URL url) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(url);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable Object model) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<java.io.File> downloadOnly() {
    // The downloadOnly, download and asFile variants produce requests whose result is a File
    // instead of a decoded image.
    return (GlideRequest<java.io.File>) super.downloadOnly();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<java.io.File> download(@Nullable Object model) {
    return (GlideRequest<java.io.File>) super.download(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<java.io.File> asFile() {
    return (GlideRequest<java.io.File>) super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options that are already GlideOptions are stored as given. Any other RequestOptions are
    // first applied onto a fresh GlideOptions, so the manager always holds the generated subclass.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }

}
