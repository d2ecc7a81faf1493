package com.pelmevel.ysc.util;

/**
 * A synchronize holder for a value that may change and yet needs a stable access reference to perform operations
 */
public class VolatileHolder<V>
{
  // Internal values
  private volatile V accessValue;
  /**
   * Writers synchronise on this object. Subclasses use it so a read-modify-update sequence is
   * atomic against other writers.
   */
  protected final Object lock = new Object();

  public V get()
  {
    // This is a volatile read with no lock, so it always returns the latest fully published
    // reference.
    return accessValue;
  }

  public void update(V value)
  {
    synchronized (lock)
    {
      this.accessValue = value;
    }
  }
}
