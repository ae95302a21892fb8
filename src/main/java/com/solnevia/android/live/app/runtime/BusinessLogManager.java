/*
 * Buffers info and error log lines in memory and writes them in batches, on one background thread,
 * to a text file in the business folder. It can also post the whole file, with user and device
 * details, encrypted, to a log server. init() must run first: it builds the queue, the
 * single-thread executor and the file that the other methods use, and release() drops them along
 * with the singleton. enqueue() submits flushTask only when the flushing flag flips from false to
 * true. Uploads go through the same executor, so they run after flushes submitted earlier.
 */
package com.solnevia.android.live.app.runtime;

import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.util.CryptoUtils;
import com.solnevia.android.live.util.FileUtils;
import com.solnevia.android.live.util.StorageUtils;
import com.solnevia.android.live.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BusinessLogManager {

    private static final String TAG = "BusinessLogManager";

    private static final String LEVEL_INFO = "info";
    private static final String LEVEL_ERROR = "error";
    private static final String LOG_FILE_NAME = "miaLog.txt";
    /**
     * Where the log is posted: the setting "live.log.url" (a Java system property), by default this
     * machine's backend HTTP side.
     */
    private static final String LOG_UPLOAD_URL = "http://localhost:8091/log";
    /**
     * 102400 bytes; once the file reaches this size, the next flush trims it.
     */
    private static final int MAX_LOG_SIZE = 100 * 1024;
    private static final int SHRINK_SIZE = MAX_LOG_SIZE / 5;
    private static BusinessLogManager instance;
    private ExecutorService executor;
    private ConcurrentLinkedQueue<LogEntry> pendingLogs;
    /**
     * True from the moment a flush is submitted until that flush has written its batch.
     */
    private AtomicBoolean flushing = new AtomicBoolean(false);
    private File logFile = null;
    private Charset charset = Charset.forName("UTF-8");
    /**
     * hh is the 12-hour hour with no AM/PM marker, so 13:05:09 is written as 01:05:09.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
    private LogUploadListener uploadListener;

    /**
     * Fields are set up only by init(), not here.
     */
    private BusinessLogManager() {
    }

    /**
     * Must be called before logInfo, logError or setUploadListener, since they use the queue,
     * executor and file made here. mkdir creates only the last folder, and createNewFile leaves an
     * existing log untouched.
     */
    public void init() {
        pendingLogs = new ConcurrentLinkedQueue<LogEntry>();
        executor = Executors.newSingleThreadExecutor();

        File dir = new File(StorageUtils.getStorageDir(MiaApplication.getInstance()), "business");
        if (!dir.exists()) {
            dir.mkdir();
        }
        logFile = new File(dir, LOG_FILE_NAME);
        try {
            logFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * shutdownNow interrupts a running task and drops queued ones. Clearing instance makes the
     * next getInstance() return a fresh object that needs init() again.
     */
    public void release() {
        if (pendingLogs != null) {
            pendingLogs.clear();
            pendingLogs = null;
        }
        executor.shutdownNow();
        executor = null;
        instance = null;
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public synchronized static BusinessLogManager getInstance() {
        if (instance == null) {
            instance = new BusinessLogManager();
        }
        return instance;
    }

    public void logInfo(String tag, String message) {
        enqueue(LEVEL_INFO, tag, message);
    }

    public void logError(String tag, String message) {
        enqueue(LEVEL_ERROR, tag, message);
    }

    private void enqueue(String level, String tag, String message) {
        LogEntry logEntry = new LogEntry();
        logEntry.level = level;
        // The time is taken when the entry is queued, not when it is written.
        logEntry.time = dateFormat.format(new Date());
        logEntry.tag = tag;
        logEntry.message = message;
        pendingLogs.add(logEntry);
        // Callers who find a flush already pending only leave their entry in the queue.
        if (flushing.compareAndSet(false, true)) {
            executor.submit(flushTask);
        }
    }

    private class LogEntry {
        public String time;
        public String level;
        public String tag;
        public String message;
    }

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {

            // Trimming happens before the append, so the file can pass the limit by one batch
            // until the next flush.
            trimLogFile();

            StringBuilder sb = new StringBuilder();
            // Drains every queued entry into one string, so the batch is appended with a single
            // file write. Each line is time, level and message separated by spaces; the tag is not
            // written.
            while (!pendingLogs.isEmpty()) {
                LogEntry entry = pendingLogs.remove();
                sb.append(entry.time).append(" ")
                        .append(entry.level).append(" ")
                        .append(entry.message)
                        .append("\n");
            }

            FileUtils.appendToFile(logFile.getPath(), sb.toString(), true);

            // Cleared only after the write, so a later enqueue submits a new flush only once this
            // one has written.
            flushing.set(false);
        }

        // Drops the oldest part of the log once it reaches the size limit
        private void trimLogFile() {
            // Reads the whole file and deletes its first 51200 characters, keeping the newest
            // lines. For an ASCII file of 110000 bytes, about 58800 bytes remain.
            if (logFile.length() >= MAX_LOG_SIZE) {
                StringBuilder sb = FileUtils.readFile(logFile.getAbsolutePath(), charset.name());
                sb.delete(0, 51200);
                FileUtils.writeFile(logFile.getAbsolutePath(), sb.toString());
            }
        }
    };

    /**
     * The upload includes the user id, device model, OS release and SDK level, device info and the
     * whole log. With no current user nothing is posted and the listener is told of the failure.
     */
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the log executor after any flush submitted before it, so the file it reads
            // includes those entries.
            StringBuilder sb = FileUtils.readFile(logFile.getAbsolutePath(), charset.name());
            StringBuilder contentToSend = new StringBuilder();
            if (UserSession.getInstance().getCurrentUser() == null) {
                if (uploadListener != null) {
                    uploadListener.onFailure();
                }
                return;
            }
            // The user id, the model with OS release and SDK level, the device info and the log
            // are each followed by the platform line separator.
            contentToSend.append(UserSession.getInstance().getCurrentUser().getUserId()).append(System.getProperty("line.separator"));
            contentToSend.append(Build.MODEL).append(", ").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT).append(")").append(System.getProperty("line.separator"));
            contentToSend.append(StringUtils.getDeviceInfo(MiaApplication.getInstance())).append(System.getProperty("line.separator"));
            contentToSend.append(sb.toString()).append(System.getProperty("line.separator"));

            Map<String, String> params = new HashMap<String, String>();
            params.put("act", "save");
            params.put("key", "YOUR_LOG_API_KEY");
            params.put("platform", "Android");
            // The whole text is encoded as UTF-8 and passed to CryptoUtils.encrypt, and the result
            // is sent as the content form field.
            params.put("content", CryptoUtils.encrypt(contentToSend.toString().getBytes(charset)));

            post(System.getProperty("live.log.url", LOG_UPLOAD_URL), params);
        }

        private void post(String url, final Map<String, String> params) {
            // A new Volley queue is made for each upload, and Volley delivers the callbacks on the
            // main thread.
            RequestQueue requestQueue = Volley.newRequestQueue(MiaApplication.getInstance());

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse:" + response);
                            if (uploadListener != null) {
                                uploadListener.onSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, "onErrorResponse");
                            if (uploadListener != null) {
                                uploadListener.onFailure();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley sends these pairs form-encoded in the POST body, matching the header
                    // set below.
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            requestQueue.add(request);
        }
    };

    /**
     * Storing the listener also submits uploadTask, so each call posts the log once and reports
     * the outcome to this listener.
     */
    public void setUploadListener(LogUploadListener uploadListener) {
        this.uploadListener = uploadListener;
        executor.submit(uploadTask);
    }

    public interface LogUploadListener {

        void onSuccess();

        void onFailure();
    }
}
