// Stand-in for the Zego live-video kit's engine. Nothing is captured, sent or played: login,
// publish and play are kept as state and reported as successful to the callback, on the main
// thread; preview, camera, mic and beauty switches are only remembered, for reading back.
package com.zego.zegoavkit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ZegoAVKit {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ZegoLiveCallback callback;

    private ZegoUser user;
    private String channel;
    private String publishStreamId;
    private final Map<ZegoAVKitCommon.ZegoRemoteViewIndex, String> playStreams =
            new EnumMap<ZegoAVKitCommon.ZegoRemoteViewIndex, String>(ZegoAVKitCommon.ZegoRemoteViewIndex.class);

    private boolean previewing;
    private boolean frontCam;
    private boolean cameraOn;
    private boolean micOn;
    private int beautifying;

    public void setLogLevel(Context context, int level, String logPath) {
    }

    public boolean init(long appId, byte[] signKey, Context context) {
        return true;
    }

    public void unInit() {
        logoutChannel();
        previewing = false;
    }

    public void setTestEnv(boolean testEnv) {
    }

    public void setAVConfig(ZegoAvConfig config) {
    }

    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        this.callback = callback;
    }

    public boolean loginChannel(ZegoUser user, final String channel) {
        this.user = user;
        this.channel = channel;
        post(new Runnable() {
            @Override
            public void run() {
                // The stub always reports error code 0, whatever user and channel were given,
                // while the real engine reports a nonzero code here when the login fails.
                callback.onLoginChannel(channel, 0);
            }
        });
        return true;
    }

    public boolean logoutChannel() {
        channel = null;
        publishStreamId = null;
        playStreams.clear();
        return true;
    }

    /**
     * A null stream id lets the engine name the stream after the user and the time.
     */
    public boolean startPublish(String title, String streamId) {
        if (streamId == null) {
            streamId = "s-" + (user != null ? user.userID : "0") + "-" + System.currentTimeMillis();
        }
        publishStreamId = streamId;
        final String id = streamId;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPublishSucc(id, "", new HashMap<String, Object>());
            }
        });
        return true;
    }

    public boolean stopPublish() {
        final String id = publishStreamId;
        if (id == null) {
            return false;
        }
        publishStreamId = null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPublishStop(1, id, "");
            }
        });
        return true;
    }

    public void setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex index, ZegoAVKitCommon.ZegoVideoViewMode mode) {
    }

    public void setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex index, View view) {
    }

    public boolean startPlayStream(final String streamId, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        playStreams.put(index, streamId);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPlaySucc(streamId, "");
            }
        });
        return true;
    }

    public boolean stopPlayStream(String streamId) {
        return playStreams.values().remove(streamId);
    }

    public void setLocalView(View view) {
    }

    public void setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
    }

    /**
     * The rotation is ignored here, while the real kit rotates the captured video by it.
     */
    public void setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
    }

    public boolean startPreview() {
        previewing = true;
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public void setFrontCam(boolean front) {
        frontCam = front;
    }

    public void enableCamera(boolean enable) {
        cameraOn = enable;
    }

    public void enableMic(boolean enable) {
        micOn = enable;
    }

    /**
     * The torch is never lit here, while the real kit switches the camera's flashlight.
     */
    public void enableTorch(boolean enable) {
    }

    public void enableBeautifying(int feature) {
        beautifying = feature;
    }

    /**
     * Nothing is sent here, while the real kit uploads its log files.
     */
    public void uploadLog() {
    }

    public String getPublishStreamId() {
        return publishStreamId;
    }

    public String getPlayStreamId(ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        return playStreams.get(index);
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isFrontCam() {
        return frontCam;
    }

    public boolean isCameraEnabled() {
        return cameraOn;
    }

    public boolean isMicEnabled() {
        return micOn;
    }

    public int getBeautifying() {
        return beautifying;
    }

    private void post(final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    report.run();
                }
            }
        });
    }
}
