/*
 * Shares one bitmap cache across the process by counting its users. getBitmapCache creates the
 * cache on first use and counts each caller. releaseBitmapCache lowers the count and drops the
 * cache once no caller holds it. Both are synchronized on the class, so the count and the cache
 * reference change together.
 */
package net.lantafen.android.content;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class BitmapCacheManager {
  
  public BitmapCacheManager() {
    instanceCount = 0;
  }
  
  private static final String TAG = "BitmapCacheManager";
  
  private static volatile BitmapCacheManager.BitmapCache cache;
  private static int instanceCount;
  
  public static synchronized BitmapCacheManager.BitmapCache getBitmapCache() {
    if (cache == null) {
      cache = new BitmapCacheManager.BitmapCache();
    }
    instanceCount++;
    return cache;
  }
  
  public static synchronized void releaseBitmapCache() {
    instanceCount--;
    // The count is clamped at zero so an extra release cannot leave it negative; the next
    // getBitmapCache then builds a fresh cache.
    if (instanceCount <= 0) {
      instanceCount = 0;
      if (cache != null) {
        cache = null;
      } else {
        Log.e(TAG, "Cache null when releasing bitmap cachle.");
      }
    }
  }
  
  public static class BitmapCache
  {

      private LruCache cache;

      public Bitmap get(String key)
      {
          return (Bitmap)cache.get(key);
      }

      public void put(String key, Bitmap bitmap)
      {
          // An existing entry is never overwritten, and the lookup also marks that key as recently
          // used.
          if (get(key) == null)
          {
              cache.put(key, bitmap);
          }
      }

      BitmapCache()
      {
          // a sixth of the available memory, in kilobytes
          int maxSize = (int)(Runtime.getRuntime().maxMemory() / 1024L / 6L);
          cache = new LruCache(maxSize)
          {

              protected int sizeOf(String key, Bitmap bitmap)
              {
                  // Sizes are in kilobytes to match maxSize; a 100x100 ARGB_8888 bitmap has 400
                  // row bytes, so 40000 / 1024 gives 39, and a bitmap under 1 KB counts as 0.
                  return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
              }

              @Override
              protected int sizeOf(Object key, Object value)
              {
                  // LruCache calls this untyped override, which forwards to the typed one.
                  return sizeOf((String)key, (Bitmap)value);
              }
          };
      }
  }
}
