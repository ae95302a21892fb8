/*
 * Bottom sheet offering camera capture, album pick or cancel. Both picture buttons dismiss the
 * dialog, post a Message carrying savePath to the supplied Handler, then launch the matching
 * system activity through the owner Activity's startActivityForResult. The seven-argument
 * constructor provides the handler, request codes and save path that these buttons use. The
 * Message's what is either the request code or a fixed default, chosen by useCustomWhat.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solnevia.android.live.R;

import java.io.File;

public class TakePicDialog extends Dialog {

    /**
     * The what values used when useCustomWhat is false: 10 for the camera, 20 for the album.
     */
    private static final int DEFAULT_CAMERA_WHAT = 10;
    private static final int DEFAULT_ALBUM_WHAT = 20;

    private int cameraMsgWhat = DEFAULT_CAMERA_WHAT;
    private int albumMsgWhat = DEFAULT_ALBUM_WHAT;

    private Activity activity;

    /**
     * When true, the posted Message's what equals the request code also passed to
     * startActivityForResult; when false, the defaults above are used.
     */
    private boolean useCustomWhat;

    private int albumRequestCode;

    private int cameraRequestCode;

    private String savePath;

    private Handler handler;

    public TakePicDialog(Activity activity) {
        super(activity, R.style.PopFromBottomDialog);
        this.activity = activity;
    }

    public TakePicDialog(Activity activity, Handler handler, boolean useCustomWhat,
                                int albumRequestCode, int cameraRequestCode,
                                String fileDirPath, String fileName) {
        super(activity, R.style.PopFromBottomDialog);
        this.activity = activity;
        this.useCustomWhat = useCustomWhat;
        this.albumRequestCode = albumRequestCode;
        this.cameraRequestCode = cameraRequestCode;
        // Creating the directory here means the capture target's parent exists before any photo is
        // taken.
        File dirFile = new File(fileDirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Plain concatenation with no separator, so fileDirPath must end with one: "pics/" +
        // "a.jpg" gives "pics/a.jpg".
        savePath = fileDirPath + fileName;
        this.handler = handler;
    }

    private void setupWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = 8; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_pic_dialog);
        setupWindow();

        findViewById(R.id.bttakepic).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes first on every outcome, including when the missing-storage
                // toast is shown.
                dismiss();

                // The camera launches only when external storage reports MEDIA_MOUNTED; otherwise
                // a long toast appears and nothing is posted or launched.
                if (isSdCardMounted()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT asks the camera app to write the full image to savePath, passed
                    // as a file Uri.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(savePath));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    Message msg = new Message();
                    // With useCustomWhat true and cameraRequestCode 3, what becomes 3; with it
                    // false, what is 10.
                    if (useCustomWhat) {
                        msg.what = cameraRequestCode;
                    } else {
                        msg.what = DEFAULT_CAMERA_WHAT;
                    }
                    msg.obj = savePath;
                    // Posted before the launch call; handler must be non-null here.
                    handler.sendMessage(msg);
                    activity.startActivityForResult(intent, cameraRequestCode);
                } else {
                    Toast.makeText(activity, "\u8bf7\u63d2\u5165sd\u5361", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.btphotoalbum).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // ACTION_PICK over the external images collection, narrowed to image MIME types.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                Message msg = new Message();
                if (useCustomWhat) {
                    msg.what = albumRequestCode;
                } else {
                    msg.what = DEFAULT_ALBUM_WHAT;
                }
                // The album message carries savePath as well, even though the chosen image comes
                // back through the activity result.
                msg.obj = savePath;
                handler.sendMessage(msg);
                activity.startActivityForResult(intent, albumRequestCode);
            }
        });
        findViewById(R.id.btcancle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Turns a filesystem path into a file-scheme Uri.
     */
    private Uri toUri(String str) {
        return Uri.fromFile(new File(str));
    }

    /**
     * True only when the storage state string equals MEDIA_MOUNTED, so a read-only mount returns
     * false.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
