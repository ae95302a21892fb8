/*
 * Preloads video files from urls into a "video_cache" directory under the app's storage dir, and
 * only over Wi-Fi. preload and delete queue their work on a SerialExecutor that feeds a
 * single-thread pool one task at a time, so file work runs in submission order. A download writes
 * to the hash name with ".tmp" and renames it to the bare hash name after the stream ends;
 * isCached and getCachePath refer to that finished name. Nothing records status or posts events;
 * outcomes are only logged.
 */
package com.solnevia.android.live.network;

import android.util.Log;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.util.NetworkUtils;
import com.solnevia.android.live.util.StorageUtils;
import com.solnevia.android.live.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps a cache of preloaded video files in "video_cache", one file per url, named by
 * StringUtils.md5.
 */
public class VideoCacheManager {
    private final static String TAG = "VideoCacheManager";

    /**
     * Names each pool thread "VideoCacheManager #n", counting from 1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "VideoCacheManager #" + counter.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting tasks; SerialExecutor submits only the next task.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    public static final Executor threadPool;
    /**
     * Static but assigned in the constructor, so it stays null until getInstance is first called.
     */
    public static Executor serialExecutor;

    static {
        // One core and one maximum thread, so queued tasks never overlap.
        threadPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    private File cacheDir;

    private static VideoCacheManager instance;

    /**
     * Built lazily on the first call; the constructor creates the cache directory and the serial
     * executor.
     */
    public static VideoCacheManager getInstance() {
        if (instance == null) instance = new VideoCacheManager();
        return instance;
    }

    private VideoCacheManager() {
        cacheDir = new File(StorageUtils.getStorageDir(MiaApplication.getInstance()), "video_cache");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        serialExecutor = new SerialExecutor();
    }

    /**
     * Returns at once; the download runs after any earlier preload or delete tasks.
     */
    public void preload(final String url) {
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url);
            }
        });
    }

    /**
     * Only the finished file counts; a ".tmp" partial download does not.
     */
    public boolean isCached(String url) {
        String name = StringUtils.md5(url);

        File target = new File(cacheDir, name);

        return target.exists() && target.isFile();
    }

    /**
     * Gives the path the finished file would have, whether or not it exists yet; the argument is
     * hashed like a url in preload.
     */
    public String getCachePath(String name) {
        name = StringUtils.md5(name);

        File file = new File(cacheDir, name);

        return file.getAbsolutePath();
    }

    private void downloadFile(String url) {
        String name = StringUtils.md5(url);

        // target is the partial download; it only becomes the finished file once the download has
        // completed.
        File target = new File(cacheDir, name + ".tmp");
        File finished = new File(cacheDir, name);

        // A finished file is only logged, with no network use.
        if (finished.exists()) {
            Log.i(TAG, "file is existed");
        } else {
            // Requires Wi-Fi, so a preload on mobile data does nothing and can be queued again
            // later.
            if (!NetworkUtils.isWifi(MiaApplication.getInstance())) {
                Log.i(TAG, "not wifi net, stop download");
                return;
            }

            // Removes a partial file left by an earlier attempt before writing again.
            if (target.exists() && target.delete()) {
                target = new File(cacheDir, name + ".tmp");
            }

            Log.i(TAG, "download start");

            try {
                InputStream ins = null;
                ins = new URL(url).openStream();
                OutputStream out = new FileOutputStream(target);
                int len;
                byte[] buffer = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((len = ins.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                out.close();
                ins.close();
            } catch (IOException e) {
                // As in the music cache, a failed transfer leaves the partial file in place, and
                // the next attempt deletes it.
                e.printStackTrace();
                return;
            }

            // If the rename fails, the ".tmp" file stays and nothing is logged.
            if (target.renameTo(finished)) Log.i(TAG, "download end");
        }
    }

    public void delete(final String url) {
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deleteFile(url);
            }
        });
    }

    /**
     * Deletes the finished file if present; isCached then reports false.
     */
    private void deleteFile(String url) {
        String name = StringUtils.md5(url);
        File target = new File(cacheDir, name);

        if (target.exists()) {
            if (target.delete()) Log.i(TAG, "file is deleted");
        } else {
            // With no finished file, a partial download is deleted instead.
            target = new File(cacheDir, name + ".tmp");

            if (target.exists()) {
                if (target.delete()) Log.i(TAG, "file is deleted");
            }
        }
    }

    // Runs the submitted tasks one after another on threadPool
    private static class SerialExecutor implements Executor {
        /**
         * tasks holds wrapped tasks waiting their turn; active is the one last handed to
         * threadPool, or null when the queue ran dry.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        /**
         * Each task is wrapped so that, when it ends, even by throwing, the next queued task is
         * submitted; a new chain starts only when nothing is active.
         */
        public synchronized void execute(final Runnable task) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Leaves active null when the queue is empty, which lets the next execute start the chain
         * again.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPool.execute(active);
            }
        }
    }

    /**
     * The directory created in the constructor, where finished and partial files both live.
     */
    public File getCacheDir() {
        return cacheDir;
    }
}
