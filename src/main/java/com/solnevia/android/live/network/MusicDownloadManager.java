/*
 * Downloads audio files from urls into a "music_download" directory under the app's storage dir.
 * download and delete queue their work on a SerialExecutor, which hands tasks one at a time to a
 * single-thread pool, so file work for all urls runs in submission order. A download writes to a
 * file named by the bare md5 of the url and renames it to the .mp3 name only after the stream
 * ends. On success it marks the url true in downloadStatus and posts a NamedValue with the url.
 * refreshStatus fills downloadStatus from disk for a card list, which allDownloaded then reads.
 */
package com.solnevia.android.live.network;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.domain.model.ProfileCard;
import com.solnevia.android.live.event.NamedValue;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * Keeps a cache of downloaded audio files in "music_download". Each file is named by
 * StringUtils.md5(url), and a ".mp3" suffix marks a finished download.
 */
public class MusicDownloadManager {

    /**
     * Names each pool thread "MusicDownloadManager #n", counting from 1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "MusicDownloadManager #" + counter.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting tasks; SerialExecutor submits only the next task, so it normally
     * holds one.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    public static final Executor EXECUTOR;
    /**
     * Static but assigned in the constructor, so it stays null until getInstance is first called.
     */
    public static Executor downloadExecutor;

    static {
        // One core and one maximum thread; the one-second keep-alive only applies to threads above
        // the core size.
        EXECUTOR = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    private File cacheDir;

    /**
     * Keyed by url; true means the finished .mp3 is on disk. refreshStatus and downloadFile set
     * entries, and deleteFile removes them.
     */
    public Map<String, Boolean> downloadStatus = new HashMap<>();

    private static MusicDownloadManager instance;

    /**
     * Built lazily on the first call; the constructor also creates the cache directory and the
     * serial executor.
     */
    public static MusicDownloadManager getInstance() {
        if (instance == null) instance = new MusicDownloadManager();
        return instance;
    }

    private MusicDownloadManager() {
        cacheDir = new File(StorageUtils.getStorageDir(MiaApplication.getInstance()), "music_download");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        downloadExecutor = new SerialExecutor();
    }

    /**
     * Checks the disk for each card's mp3 url, so allDownloaded finds a true or false entry for
     * every card in the list.
     */
    public void refreshStatus(List<ProfileCard> list) {
        for (ProfileCard profileCard : list) {
            downloadStatus.put(profileCard.getMp3Url(), isCached(profileCard.getMp3Url()));
        }
    }

    /**
     * Only the renamed .mp3 counts; a file with the bare hash name is an unfinished download.
     */
    public boolean isCached(String url) {
        String name = StringUtils.md5(url);
        File target = new File(cacheDir, name + ".mp3");

        return target.exists() && target.isFile();
    }

    /**
     * Returns at once; the download runs after any earlier download or delete tasks on the serial
     * queue.
     */
    public void download(final String url) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url);
            }
        });
    }

    private void downloadFile(String url) {
        String name = StringUtils.md5(url);
        File target = new File(cacheDir, name);
        File mp3File = new File(cacheDir, name + ".mp3");

        // A finished file skips all work, so repeated calls for the same url cost nothing.
        if (!mp3File.exists()) {
            // With no network the task returns quietly and downloadStatus is left as it was.
            if (!NetworkUtils.isNetworkAvailable(MiaApplication.getInstance())) {
                return;
            }

            // Removes a partial file left by an earlier failed attempt before writing again.
            if (target.exists() && target.delete()) {
                target = new File(cacheDir, name);
            }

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
                e.printStackTrace();
                return;
            }

            // The partial file only becomes the cached .mp3 once the download has completed
            if (target.renameTo(mp3File)) {
                downloadStatus.put(url, true);
                // Posted from the pool thread once the rename succeeds.
                EventBus.getDefault().post(new NamedValue(url));
            }
        }
    }

    public void delete(final String url) {
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deleteFile(url);
            }
        });
    }

    /**
     * Removes the finished file and its status entry; if there is none, it removes a partial
     * download instead, leaving downloadStatus untouched.
     */
    private void deleteFile(String url) {
        String name = StringUtils.md5(url);
        File target = new File(cacheDir, name + ".mp3");

        if (target.exists()) {
            if (target.delete()) downloadStatus.remove(url);
        } else {
            target = new File(cacheDir, name);

            if (target.exists()) {
                target.delete();
            }
        }
    }

    /**
     * Reads only downloadStatus, not the disk, so the answer reflects the last refreshStatus or
     * download; an empty list gives true.
     */
    public boolean allDownloaded(List<ProfileCard> list) {
        boolean all = true;

        for (ProfileCard item : list) {
            if (downloadStatus.get(item.getMp3Url()) == false) {
                all = false;
                break;
            }
        }

        return all;
    }

    /**
     * Gives the absolute path of the finished .mp3, or null when it is not on disk.
     */
    public String getLocalPath(String url) {
        String name = StringUtils.md5(url);

        File target = new File(cacheDir, name + ".mp3");
        String path = null;

        if (target.exists()) {
            path = target.getAbsolutePath();
        }

        return path;
    }

    // Runs the submitted tasks one after another on EXECUTOR
    private static class SerialExecutor implements Executor {
        /**
         * tasks holds wrapped tasks waiting their turn; active is the one last handed to EXECUTOR,
         * or null when the queue ran dry.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        /**
         * Each task is wrapped so that, when it ends, even by throwing, the next queued task is
         * submitted; a new chain starts only when nothing is active.
         */
        public synchronized void execute(final Runnable task) {
            tasks.offer(new Runnable() {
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
                EXECUTOR.execute(active);
            }
        }
    }
}
