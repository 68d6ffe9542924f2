package net.lantafen.android.content;

import android.util.Log;

/**
 * Reference-counted shared cache. Each getBitmapCache call should be matched by one
 * releaseBitmapCache call.
 */
public class BitmapCacheManager {
  
  public BitmapCacheManager() {
    // Creating an instance resets the shared count to zero.
    instanceCount = 0;
  }
  
  private static final String TAG = "BitmapCacheManager";
  
  private static volatile BitmapCacheManager$BitmapCache cache;
  private static int instanceCount;
  
  public static synchronized BitmapCacheManager$BitmapCache getBitmapCache() {
    if (cache == null) {
      cache = new BitmapCacheManager$BitmapCache();
    }
    instanceCount++;
    return cache;
  }
  
  public static synchronized void releaseBitmapCache() {
    instanceCount--;
    // At zero the cache is dropped and the next get builds a new one. Extra releases clamp the
    // count at 0.
    if (instanceCount <= 0) {
      if (cache != null) {
        cache = null;
        instanceCount = 0;
      } else {
        Log.e(TAG, "Cache null when releasing bitmap cachle.");
      }
    }
  }
  
}
