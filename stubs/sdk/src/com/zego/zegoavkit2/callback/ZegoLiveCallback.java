// Stand-in for the Zego live-video kit's engine callback, as the app's screens implement it.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.util.HashMap;

public interface ZegoLiveCallback {
    void onLoginChannel(String channel, int errorCode);

    void onPublishSucc(String streamId, String extraInfo, HashMap<String, Object> playUrls);

    void onPublishStop(int err, String streamId, String extraInfo);

    AuxData onAuxCallback(int dataLen);

    void onPublishQulityUpdate(String streamId, int quality);

    void onCaptureVideoSize(int width, int height);

    void onVideoSizeChanged(String streamId, int width, int height);

    void onTakeLocalViewSnapshot(Bitmap image);

    void onTakeRemoteViewSnapshot(Bitmap image, ZegoAVKitCommon.ZegoRemoteViewIndex index);

    void onPlaySucc(String streamId, String extraInfo);

    void onPlayQualityUpdate(String streamId, int quality);

    void onPlayStop(int err, String streamId, String extraInfo);
}
