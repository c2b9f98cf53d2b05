/*
 * Stands in for com.fedorvlasov.lazylist.ImageLoader ("LazyList"), which no package registry serves.
 * Written from the app's callers only: new ImageLoader(Context), new ImageLoader(Context, boolean),
 * DisplayImage(String url, ImageView), clearCache().
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) or file URLs on worker threads and sets them on ImageViews.
 * Decoded bitmaps are kept in memory; with the file cache on (the default) downloaded files are
 * also kept under the app's cache directory, so other loaders and later screens reuse them.
 * A view that has been asked for another URL in the meantime is left alone.
 * Nothing is shown while loading or when loading fails; the callers clear the view themselves.
 */
public class ImageLoader {

    private static final String CACHE_DIR_NAME = "lazylist";

    private final LruCache<String, Bitmap> memoryCache_ =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The URL each view wants now. */
    private final Map<ImageView, String> imageViews_ = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /** Shared by all loaders; daemon threads, so they never keep the process alive. */
    private static final ExecutorService executor_ = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler_ = new Handler(Looper.getMainLooper());
    private final File cacheDir_;
    private final boolean useFileCache_;

    public ImageLoader(Context context) {
        this(context, true);
    }

    /**
     * @param useFileCache false keeps downloaded images in memory only (for images that change on the server)
     */
    public ImageLoader(Context context, boolean useFileCache) {
        useFileCache_ = useFileCache;
        cacheDir_ = new File(context.getCacheDir(), CACHE_DIR_NAME);
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews_.put(imageView, url);
        Bitmap bitmap = memoryCache_.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor_.submit(new Runnable() {
            @Override
            public void run() {
                if (!url.equals(imageViews_.get(imageView))) {
                    return;
                }
                final Bitmap loaded = getBitmap(url);
                if (loaded == null) {
                    return;
                }
                memoryCache_.put(url, loaded);
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews_.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        memoryCache_.evictAll();
        if (useFileCache_) {
            File[] files = cacheDir_.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /** Runs on a worker thread. Returns null when the image can't be had. */
    private Bitmap getBitmap(String url) {
        Uri uri = Uri.parse(url);
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try {
            if (!useFileCache_) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                download(url, bytes);
                return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            }
            File file = new File(cacheDir_, String.valueOf(url.hashCode()));
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
            cacheDir_.mkdirs();
            File part = File.createTempFile("img", ".part", cacheDir_);
            try (OutputStream os = new FileOutputStream(part)) {
                download(url, os);
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            if (!part.renameTo(file)) {
                part.delete();
                return null;
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static void download(String url, OutputStream os) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
