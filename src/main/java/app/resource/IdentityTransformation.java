package app.resource;

import java.security.MessageDigest;

import imaging.ResourceContext;

import transform.ResourceTransformation;

import engine.Resource;

public final class IdentityTransformation<T> implements ResourceTransformation<T> {
  /**
   * One stateless instance serves every T, and the cast in getInstance is unchecked.
   */
  private static final IdentityTransformation<?> INSTANCE = new IdentityTransformation<>();

  private IdentityTransformation() { }

  public static <T> IdentityTransformation<T> getInstance() {
    return (IdentityTransformation<T>)INSTANCE;
  }

  @Override
  public final Resource<T> transform(ResourceContext context, Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {
  }
}
