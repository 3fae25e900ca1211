/*
 * Holds one process-wide Volley request queue and image loader, built on the first getInstance
 * call. The queue caches responses on disk in the context's cache directory up to 10 MiB and is
 * started as soon as it is built; the image loader uses that queue with an in-memory cache keyed
 * by URL.
 */
package com.obnerio.autostamperfull.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class RequestManager {
    private static Context context;
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        // The static context must be set before getRequestQueue runs, because the disk cache lives
        // in its cache directory.
        this.context = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            // LruCache counts entries here, not bytes, since sizeOf is not overridden, so up to 20
            // bitmaps are kept.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 10 * 1024 * 1024);
            HurlStack network = new HurlStack();
            BasicNetwork basicNetwork = new BasicNetwork(network);
            requestQueue = new RequestQueue(cache, basicNetwork);
            requestQueue.start();
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
