/*
 * display first checks the shared memory cache and otherwise queues a download task. A fixed pool
 * of worker threads takes queued tasks in FIFO or LIFO order, fetches and decodes the bytes,
 * caches the bitmap and posts it to the main thread. viewUrls remembers the latest URL asked for
 * each view, so a late result for an earlier request is dropped. getInstance gives one shared
 * loader, while newLoader builds independent loaders that still share the static memory cache.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import app.core.Logger;
import app.http.HttpClient;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from their URL on worker threads, through HttpClient's OkHttpClient so the
 * local-server setting applies, and sets them on the ImageView on the main thread.
 */
public class ImageLoader {

    /**
     * Order in which waiting loads are taken: LIFO serves the newest request first (the rows the
     * user is looking at), FIFO the oldest.
     */
    public enum QueueOrder {
        FIFO, LIFO
    }

    /**
     * Created by the first getInstance call, with that call's thread count and order.
     */
    private static ImageLoader instance;

    // 内存缓存，所有加载器共用，占最大内存的 1/8（单位 KB）
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Integer division means a bitmap under 1 KB counts as 0 against the capacity.
                    return value.getByteCount() / 1024;
                }
            };

    private final ExecutorService threadPool;
    private final QueueOrder queueOrder;
    /**
     * Waiting loads. Every access locks the list itself, because workers poll it while display
     * adds to it.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    // The last URL asked for each view, so a recycled row does not get an older row's image.
    private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ImageLoader(int threadCount, QueueOrder queueOrder) {
        // threadCount is how many downloads can run at the same time.
        this.threadPool = Executors.newFixedThreadPool(threadCount);
        this.queueOrder = queueOrder;
    }

    /**
     * The shared loader, one thread, newest request first.
     */
    public static ImageLoader getInstance() {
        return getInstance(1, QueueOrder.LIFO);
    }

    /**
     * The shared loader. The thread count and order only apply to the call that creates it.
     */
    public static synchronized ImageLoader getInstance(int threadCount, QueueOrder queueOrder) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, queueOrder);
        }
        return instance;
    }

    /**
     * A loader of its own, with its own threads and queue.
     */
    public static ImageLoader newLoader(int threadCount, QueueOrder queueOrder) {
        return new ImageLoader(threadCount, queueOrder);
    }

    /**
     * Call on the main thread. Until the image arrives the view keeps what it shows; a failed load
     * leaves it unchanged.
     *
     * @param useCache read and keep the image in the memory cache
     */
    public void display(final String url, final ImageView imageView, final boolean useCache) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Recorded before the cache check, so a cache hit also supersedes any load still in flight
        // for this view.
        viewUrls.put(imageView, url);
        if (useCache) {
            Bitmap cached = memoryCache.get(url);
            if (cached != null) {
                imageView.setImageBitmap(cached);
                return;
            }
        }
        // A cache miss, or useCache false, always starts a new download, even if the same URL is
        // already queued for another view.
        addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    // Stored from the worker thread; LruCache's methods are synchronized, so this
                    // is allowed.
                    memoryCache.put(url, bitmap);
                }
                HttpClient.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only if the view has not been asked for another image meanwhile.
                        if (url.equals(viewUrls.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void addTask(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
        // Each submission takes one waiting task, picked by the queue order when a thread is free.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (tasks) {
                    // LIFO takes the newest task: with A, B and C waiting, the next free thread
                    // runs C. Each submission polls exactly once, so every added task is run by
                    // exactly one pool runnable.
                    next = queueOrder == QueueOrder.LIFO ? tasks.pollLast() : tasks.pollFirst();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private Bitmap load(String url) {
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = HttpClient.getInstance().getClient().newCall(request).execute();
            // A non-2xx status gives null, which display treats as a failed load and leaves the
            // view unchanged.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            // decodeByteArray returns null for bytes that are not an image, which is handled like
            // a failed download.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Logger.log("ImageLoader " + url + " " + e.getMessage());
            return null;
        } finally {
            if (response != null) {
                // Closing releases the connection, also after the early return above.
                response.close();
            }
        }
    }
}
