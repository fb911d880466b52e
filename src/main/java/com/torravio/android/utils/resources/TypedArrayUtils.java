package com.torravio.android.utils.resources;

import android.content.res.TypedArray;

import com.torravio.android.utils.state.ContextManager;

public class TypedArrayUtils {

  /**
   * Returns an array with the resources of a TypedArray by ID
   *
   * @param arrayRes Array resource id ( R.array.array_id ) that points to a TypedArray in the
   * resources.
   * @return Array of integers of the resources' ids
   */
  public static int[] getResourcesArray(int arrayRes) {
    // Requires ContextManager to be initialised, otherwise this throws NullPointerException.
    TypedArray ta = ContextManager.get().getResources().obtainTypedArray(arrayRes);
    int[] resArray = new int[ta.length()];

    for (int i = 0; i < resArray.length; i++) {
      // An entry that is not a resource comes back as -1, so callers must skip -1 values.
      resArray[i] = ta.getResourceId(i, -1);
    }

    // Recycling is needed after reading and must stay after the loop, since the TypedArray cannot
    // be used once it is recycled.
    ta.recycle();
    return resArray;
  }
}
