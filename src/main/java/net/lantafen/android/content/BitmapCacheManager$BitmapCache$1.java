package net.lantafen.android.content;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCacheManager$BitmapCache$1 extends LruCache
{

    final BitmapCacheManager$BitmapCache bitmapCache;

    BitmapCacheManager$BitmapCache$1(BitmapCacheManager$BitmapCache cache, int maxSize)
    {
        super(maxSize);
        bitmapCache = cache;
    }

    /**
     * Size in kilobytes, the same unit as maxSize. A 100x100 ARGB_8888 bitmap is 400*100/1024 =
     * 39. Bitmaps under 1 KB count as 0.
     */
    protected int sizeOf(String key, Bitmap bitmap)
    {
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    protected int sizeOf(Object key, Object value)
    {
        return sizeOf((String)key, (Bitmap)value);
    }
}
