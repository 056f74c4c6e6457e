/*
 * Glide transformation that hands back every resource unchanged, shared as one untyped singleton
 * cast to whatever type the caller asks for.
 */
package app.resource;

import java.security.MessageDigest;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {
  private static final IdentityTransformation<?> INSTANCE = new IdentityTransformation<>();

  private IdentityTransformation() { }

  public static <T> IdentityTransformation<T> getInstance() {
    return (IdentityTransformation<T>)INSTANCE;
  }

  @Override
  public final Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  /**
   * Writes nothing into the digest, so this transformation adds no bytes to the disk cache key.
   */
  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {
  }
}
