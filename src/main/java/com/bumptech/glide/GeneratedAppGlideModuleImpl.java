package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import io.lanlavia.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, which Glide looks up by this name. It makes Glide build the app's
 * GlideRequests, so GlideApp.with returns them.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Glide creates this module reflectively with a Context, so this constructor must stay even
   * though it uses none.
   */
  public GeneratedAppGlideModuleImpl(Context context) {
  }

  @NonNull
  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Every RequestManager Glide builds is a GlideRequests, which is what makes the cast in
    // GlideApp.with hold.
    return GlideRequests::new;
  }
}
