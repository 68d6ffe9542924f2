package net.lantafen.android.content;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCacheManager$BitmapCache
{

    private LruCache cache;

    public Bitmap get(String s)
    {
        return (Bitmap)cache.get(s);
    }

    public void put(String s, Bitmap bitmap)
    {
        // A key that is already present keeps its old bitmap; the new one is ignored.
        if (get(s) == null)
        {
            cache.put(s, bitmap);
        }
    }

    BitmapCacheManager$BitmapCache()
    {
        // a sixth of the available memory, in kilobytes
        int i = (int)(Runtime.getRuntime().maxMemory() / 1024L / 6L);
        cache = new BitmapCacheManager$BitmapCache$1(this, i);
    }
}
