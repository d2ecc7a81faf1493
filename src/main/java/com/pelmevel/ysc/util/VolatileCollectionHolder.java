package com.pelmevel.ysc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A special reference holder for a collection. This will ensure that the values from the underlying collection cannot be
 * modified. The underlying collection can be replaced using the update/add method but the collection itself cannot be
 * altered
 * 
 * 
 * @param <V>
 *          The type value in the collection
 */
public class VolatileCollectionHolder<V> extends VolatileHolder<Collection<V>>
{
  // Over ride to ensure unmodifiable collection
  @Override
  public void update(Collection<V> value)
  {
    // Every stored value is wrapped as unmodifiable, so readers of get() cannot change the shared
    // collection. The wrapper still reflects later changes to the caller's original collection.
    super.update(Collections.unmodifiableCollection(value));
  }

  // Lazy implementation of add
  public void add(V value)
  {
    // Copy-on-write: a new list is built from the current values plus the new one, then swapped in
    // whole. Readers never see a partly built list. The lock makes concurrent add calls serialise,
    // so neither addition is lost. get() must not be null here.
    Collection<V> newValues = new ArrayList<V>();
    synchronized (lock)
    {
      newValues.addAll(get());
      newValues.add(value);
      update(Collections.unmodifiableCollection(newValues));
    }
  }
}
