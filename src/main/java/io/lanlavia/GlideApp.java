package io.lanlavia;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for the app's typed Glide requests, written by hand in place of Glide's annotation
 * processor (which would regenerate the given GlideRequests). Glide builds GlideRequests through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl, so the cast holds.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // This holds only while GeneratedAppGlideModuleImpl's factory makes GlideRequests; with any
    // other factory it throws ClassCastException.
    return (GlideRequests) Glide.with(context);
  }
}
