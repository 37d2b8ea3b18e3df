package io.lanlavia;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that GlideRequests stores as its default request options.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
