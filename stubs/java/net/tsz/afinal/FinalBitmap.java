// Small working replacement of afinal's FinalBitmap: display(...) shows the loading bitmap,
// downloads the image on a background thread, decodes it, keeps it in an in-memory LruCache keyed
// by its uri (read back by getBitmapFromCache) and sets it on the ImageView on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    // The last uri asked for each view (main thread only), so a late download for a reused view
    // does not overwrite a newer image.
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context ctx) {
        return new FinalBitmap();
    }

    /**
     * Kept for the caller; the format only matters to afinal's disk cache, which this replacement
     * does not have.
     */
    public void configCompressFormat(Bitmap.CompressFormat format) {
    }

    public void display(ImageView imageView, String uri, Bitmap loadingBitmap) {
        display(imageView, uri, loadingBitmap, true);
    }

    /**
     * hasOriginal is accepted and ignored: the image is always fetched from uri as given.
     */
    public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap, boolean hasOriginal) {
        pending.put(imageView, uri);
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(loadingBitmap);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(uri);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(uri, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(pending.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public Bitmap getBitmapFromCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns null when the image cannot be fetched or decoded; the loading bitmap then stays.
     */
    private static Bitmap download(String uri) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            try {
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
