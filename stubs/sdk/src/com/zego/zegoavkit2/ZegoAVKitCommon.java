// Stand-in for the Zego live-video kit's common enums: only the values the app names.
package com.zego.zegoavkit2;

public class ZegoAVKitCommon {

    public enum ZegoCameraCaptureRotation {
        Rotate_0, Rotate_90, Rotate_180, Rotate_270
    }

    public enum ZegoVideoViewMode {
        ScaleAspectFill
    }

    public enum ZegoRemoteViewIndex {
        First
    }
}
