/*
 * Fetches gift animation files in the background and turns them into frame animations. download()
 * hands work to executor, a SerialExecutor that passes one task at a time to the single-thread
 * threadPool, so downloads queued through it run one after another. Each file is saved in
 * downloadDir under the MD5 of its URL, and zip archives are then unpacked into
 * animation/<fileName>. loadAnimation() later reads numbered PNGs from that same folder, and
 * animationDirFor() picks the folder for both steps. The gift list and reward animation are read
 * lazily from Hawk storage and kept in fields.
 */
package com.solnevia.android.live.app.runtime;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.server.RewardAnimateInfo;
import com.solnevia.android.live.util.FileUtils;
import com.solnevia.android.live.util.NetworkUtils;
import com.solnevia.android.live.util.StorageUtils;
import com.solnevia.android.live.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AnimationManager {

    public static final String KEY_GIFT_LIST = "giftList";
    public static final String KEY_GIFT_TIME = "giftTime";
    public static final String KEY_REWARD_ANIMATE = "rewardAnimate";
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";
    /**
     * Created when the class loads, and its constructor also sets the static executor.
     */
    private static AnimationManager instance = new AnimationManager();
    private File downloadDir;
    private DisplayImageOptions displayOptions;
    private List<ProductInfo> gifts;
    private RewardAnimateInfo.Item rewardAnimate;

    private AnimationManager() {
        downloadDir = new File(StorageUtils.getStorageDir(MiaApplication.getInstance()), "gift_download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        // Frames are decoded without the loader's memory or disk cache. RGB_565 takes two bytes
        // per pixel, instead of four for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        executor = new SerialExecutor();
    }

    /**
     * Loaded from Hawk on first use. If nothing is stored, the field stays null and the next call
     * tries again.
     */
    public List<ProductInfo> getGifts() {
        if (gifts == null) {
            gifts = Hawk.get(KEY_GIFT_LIST);
        }
        return gifts;
    }

    /**
     * Matches giftID against the gift id. Throws if the gift list is null.
     */
    public ProductInfo findGift(String giftID) {
        // Walks the list in order and returns the first gift whose id equals giftID, or null when
        // none does.
        for (ProductInfo gift : AnimationManager.getInstance().getGifts()) {
            if (gift.getId().equals(giftID)) {
                return gift;
            }
        }
        return null;
    }

    public RewardAnimateInfo.Item getRewardAnimate() {
        if (rewardAnimate == null) {
            rewardAnimate = Hawk.get(KEY_REWARD_ANIMATE);
        }
        return rewardAnimate;
    }

    public static AnimationManager getInstance() {
        if (instance == null) {
            instance = new AnimationManager();
        }
        return instance;
    }

    /**
     * Null or empty URLs are ignored; fileName matters only when the URL names a zip.
     */
    public void download(final String url, final String fileName) {
        if (url != null && !url.isEmpty()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    downloadFile(url, fileName);
                }
            });
        }
    }

    private void downloadFile(String url, String fileName) {
        // The saved name is the MD5 of the URL, so the same URL always maps to the same file, and
        // a second request for it finds the file and does nothing.
        String md5file = StringUtils.md5(url);
        File downloadedFile = new File(downloadDir, md5file);
        if (!downloadedFile.exists()) {
            // Bytes go to the .tmp file, which is renamed only after the copy finishes, so a file
            // under the final name is taken as complete.
            File tmpFile = new File(downloadDir, md5file + ".tmp");
            if (NetworkUtils.isNetworkAvailable(MiaApplication.getInstance())) {
                // A stale .tmp file left by an earlier failed attempt is removed, so the write
                // starts from an empty file.
                if (tmpFile.exists()) {
                    if (tmpFile.delete()) {
                        tmpFile = new File(downloadDir, md5file + ".tmp");
                    }
                }
                try {
                    byte[] buffer = new byte[1024];
                    InputStream bis = new URL(url).openStream();
                    OutputStream fos = new FileOutputStream(tmpFile);

                    int read;
                    while ((read = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }

                    fos.close();
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial .tmp file is not taken as the download; the next attempt
                    // deletes it.
                    return;
                }

                // zip archives are unpacked into the animation folder named after fileName
                if (tmpFile.renameTo(downloadedFile)) {
                    // Only URLs ending in ".zip" are unpacked; other files stay in downloadDir
                    // under their hashed name.
                    if (url.endsWith(".zip")) {
                        File animationDir = animationDirFor(fileName);
                        // A null folder means fileName did not resolve to a place inside the
                        // animation root, so the archive is kept but not unpacked.
                        if (animationDir != null) {
                            FileUtils.unzip(downloadedFile, animationDir);
                        }
                    }
                }
            }
        }
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * Builds animation/<fileName> under the storage dir and returns it only if its canonical path
     * lies strictly inside the animation root. For example, "../x" resolves beside the root and an
     * empty name resolves to the root itself. Neither starts with the root path plus a separator,
     * so both give null, as does an IOException.
     */
    private File animationDirFor(String fileName) {
        File root = new File(StorageUtils.getStorageDir(MiaApplication.getInstance()), "animation");
        File dir = new File(StorageUtils.getStorageDir(MiaApplication.getInstance()), "animation" + File.separator + fileName);
        try {
            if (dir.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return dir;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an AnimationDrawable with no frames when the folder is unresolved, missing or empty,
     * so callers always get an object.
     */
    public AnimationDrawable loadAnimation(String fileName) {
        File animationDir = animationDirFor(fileName);
        AnimationDrawable animation = new AnimationDrawable();
        if (animationDir != null && animationDir.listFiles() != null && animationDir.listFiles().length > 0) {
            // Tries 1.png up to N.png, where N is the number of entries in the folder. With 1.png
            // to 3.png it adds three 90 ms frames, a 270 ms cycle, and names whose bitmap comes
            // back null are skipped.
            for (int i = 1; i <= animationDir.listFiles().length; i++) {
                String path = "file://" + new File(animationDir, i + ".png").getAbsolutePath();
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path, displayOptions);
                if (bitmap != null) {
                    int duration = 90;
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    animation.addFrame(bd, duration);
                }
            }
        }
        return animation;
    }

    /**
     * Used as both core and maximum size, so threadPool has one worker thread, and the one-second
     * keep-alive does not end it.
     */
    public static final int MIN_POOL_SIZE = 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named "AnimationManager #1", "#2" and so on.
            return new Thread(runnable, "AnimationManager #" + counter.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting tasks. Once it is full and the single thread is busy,
     * ThreadPoolExecutor's default policy rejects further tasks with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    public static final Executor threadPool = new ThreadPoolExecutor(MIN_POOL_SIZE, MIN_POOL_SIZE, 1, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

    /**
     * Has no initializer, so the value the constructor assigned during class loading is kept.
     */
    public static Executor executor;

    // Runs the queued tasks one after another on threadPool
    private static class SerialExecutor implements Executor {
        /**
         * tasks holds wrapped tasks not yet handed over. active is the one last passed to
         * threadPool and becomes null when the queue runs dry.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable task) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        // scheduleNext sits in finally, so a task that throws still lets the next
                        // one start.
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // When a task is already running, its wrapper's finally picks up the new one, so work
            // is started here only when idle.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Shares the lock with execute, so offering and polling cannot interleave. Polling an
         * empty queue sets active to null, which lets the next execute start work again.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPool.execute(active);
            }
        }
    }

}
