/*
 * Glide resource wrapper around one non-null value that reports the value's runtime class and a
 * fixed size of 1, and does nothing on recycle.
 */
package app.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class SimpleResource<T> implements Resource<T> {

  protected final T value;
  public SimpleResource(T value) {
    Preconditions.checkNotNull(value);
    this.value = value;
  }

  @Override
  public final Class<T> getResourceClass() {
    return (Class<T>) value.getClass();
  }

  @Override
  public final T get() {
    return value;
  }

  @Override
  public final int getSize() {
    return 1;
  }

  @Override
  public final void recycle() {
  }
}
