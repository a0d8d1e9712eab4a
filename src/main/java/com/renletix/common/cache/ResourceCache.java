/*
 * Keeps decoded bitmaps in an in-memory table keyed by name. When the Environment flag
 * persistent_cache is on and the key lacks nocache in any case, it also mirrors them to the disk
 * Cache. The one-argument get and put lock the table and check memory first, then disk. The
 * two-argument get skips the lock, treats recycled bitmaps as misses, never reads disk for keys
 * starting with http, and can finally decode an image from the app's assets under images/.
 */
package com.renletix.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renletix.common.state.ControlState;
import com.renletix.common.util.Environment;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.lib.common.Util;

import java.util.Hashtable;

public class ResourceCache {
    /**
     * Hashtable rejects null keys and values, so get or put with a null key, or put with a null
     * bitmap, throws NullPointerException.
     */
    private final static Hashtable _cache = new Hashtable();

    public static void open() {
        Cache.open();
    }

    /**
     * Empties memory only; files already written to disk stay.
     */
    public static void clear() {
        synchronized (_cache) {
            _cache.clear();
        }
    }

    /**
     * A disk hit is stored in memory so the next call skips the file read. Recycled bitmaps are
     * returned as they are.
     */
    public static Bitmap get(final String key) {
        synchronized (_cache) {
            Object obj = _cache.get(key);
            if (obj != null && obj instanceof Bitmap) {
                return (Bitmap) obj;
            } else {
                if (Environment.getValue("persistent_cache", false) && key.toLowerCase().indexOf("nocache") < 0) {
                    Bitmap res = Cache.getBitmap(key);

                    if (res != null) {
                        _cache.put(key, res);
                        return res;
                    }
                }
            }
        }

        return null;
    }

    public static void put(final String key, final Bitmap bmp) {
        synchronized (_cache) {
            Object obj = _cache.put(key, bmp);
            // Writes to disk only when the key was new in memory, so replacing an existing entry
            // leaves the older file on disk.
            if (Environment.getValue("persistent_cache", false) && obj == null && key.toLowerCase().indexOf("nocache") < 0) {
                Cache.addBitmap(bmp, key);
            }
        }
    }

    /**
     * Returns null at once for a key that Util.isNullOrEmpty accepts. With persistent_cache off,
     * only memory is consulted.
     */
    public static Bitmap get(final String key, ControlState parentControlState) {
        if (Util.isNullOrEmpty(key)) {
            return null;
        } else {
            Object obj = _cache.get(key);
            if (obj != null && obj instanceof Bitmap) {
                Bitmap res = (Bitmap) obj;
                if (!res.isRecycled()) {
                    return res;
                }
            }

            if (Environment.getValue("persistent_cache", false) && key.toLowerCase().indexOf("nocache") < 0) {
                if (key.startsWith("http")) {
                    return null;
                } else {
                    Bitmap res = Cache.getBitmap(key);

                    if (res != null) {
                        _cache.put(key, res);
                        return res;
                    } else {
                        if (Environment.getValue("preloaded-from-assets", false)) {
                            try {
                                // The asset path is images/ plus two trailing parts of arr joined
                                // by a dot. For a key ending .wgx with arr = {a, icon, png, wgx},
                                // it is images/icon.png. For other keys, arr = {x, logo, png}
                                // gives images/logo.png, and a key with two or fewer parts is used
                                // whole.
                                String[] arr = Util.split(key, ".");
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                options.inScaled = true;
                                options.outWidth = parentControlState.getWidth();
                                options.outHeight = parentControlState.getHeight();

                                if (key.endsWith(".wgx")) {
                                    // A .wgx key whose arr has three or fewer parts decodes
                                    // nothing, so res stays null and null is returned.
                                    if (arr.length > 3) {
                                        StringBuffer strBuff = new StringBuffer("images/");
                                        strBuff.append(arr[arr.length - 3]).append(".");
                                        strBuff.append(arr[arr.length - 2]);

                                        // If decodeStream returns null, the put throws, and the
                                        // catch below leads to the final null.
                                        res = BitmapFactory.decodeStream(ActivityBase.getInstance().getAssets().open(strBuff.toString()), null, options);
                                        _cache.put(key, res);
                                    }
                                } else {
                                    if (arr.length > 2) {
                                        StringBuffer strBuff = new StringBuffer("images/");
                                        strBuff.append(arr[arr.length - 2]).append(".");
                                        strBuff.append(arr[arr.length - 1]);

                                        res = BitmapFactory.decodeStream(ActivityBase.getInstance().getAssets().open(strBuff.toString()), null, options);
                                        _cache.put(key, res);
                                    } else {
                                        StringBuffer strBuff = new StringBuffer("images/");
                                        strBuff.append(key);

                                        res = BitmapFactory.decodeStream(ActivityBase.getInstance().getAssets().open(strBuff.toString()), null, options);
                                        _cache.put(key, res);

                                    }
                                }

                                return res;
                            } catch (Exception e) {
                                // A missing asset or failed decode is only logged; the method then
                                // falls through to return null.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }


}
