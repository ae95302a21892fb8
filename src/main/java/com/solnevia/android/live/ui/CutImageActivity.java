/*
 * Crops an image file chosen by the caller and returns the result as a JPEG file path. onCreate
 * requires a file path and a CropOptions extra, applies the options to the CropImageView, wires
 * the back, rotate and crop buttons, and only then starts loading the image asynchronously. On
 * crop, the bitmap is compressed into the file returned by the overridden getCacheDir, and its
 * absolute path goes back with RESULT_OK; back returns RESULT_CANCELED.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.util.StorageUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class CutImageActivity extends BaseActivity {
    private ImageView backButton;
    private TextView cropButton, rotateButton;
    private String filePath;

    public static final String EXTRA_FILE_PATH = "FILE_PATH";
    public static final String EXTRA_OUTPUT_FILEPATH = "OUTPUT_FILEPATH";
    public static final String EXTRA_CROP_OPTIONS = "CROP_IMAGEVIEW_OPTIONS";

    private CropImageView cropImageView;

    private CropOptions cropOptions;

    private File outputFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cut_image);

        Intent intent = getIntent();

        // Both extras are required; if either is missing, the IllegalArgumentException propagates
        // out of onCreate.
        if(intent.hasExtra(EXTRA_CROP_OPTIONS) && intent.hasExtra(EXTRA_FILE_PATH)) {
            filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            cropOptions = (CropOptions) intent.getSerializableExtra(EXTRA_CROP_OPTIONS);
        } else {
            throw new IllegalArgumentException("It must contain CropImageViewOptions and filePath params");
        }

        backButton = (ImageView) findViewById(R.id.back_imageview);
        cropButton = (TextView) findViewById(R.id.crop_textview);
        rotateButton = (TextView) findViewById(R.id.rotate_textview);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // Options are applied before the image load at the end of onCreate, so the crop window
        // starts with the configured ratio and shape.
        applyCropOptions();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(90);
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap croped = cropImageView.getCroppedImage();
                // When no bitmap is returned, the tap does nothing and the activity stays open.
                if(croped != null) {
                    // getCacheDir is overridden to return a file, so every crop writes to the same
                    // pickImageResult.jpeg in the storage directory and replaces the previous
                    // result.
                    outputFile = CutImageActivity.this.getCacheDir();
                    saveBitmap(outputFile, croped);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_OUTPUT_FILEPATH, outputFile.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        cropImageView.setImageUriAsync(Uri.fromFile(new File(filePath)));
    }

    /**
     * Writes the bitmap as JPEG at quality 100; failures are only printed, and the finally block
     * closes the stream even when compress throws.
     */
    private void saveBitmap(File toFile, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(toFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns the output file for the cropped image, not a directory.
    @Override
    public File getCacheDir() {
        return new File(StorageUtils.getStorageDir(this), "pickImageResult.jpeg");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void applyCropOptions() {
        if (cropOptions != null) {
            cropImageView.setFixedAspectRatio(cropOptions.fixAspectRatio);
            // A custom ratio is set only when both aspect values are non-zero; with the default 0
            // and 0, the view keeps its own ratio.
            if (cropOptions.aspectX != 0 && cropOptions.aspectY != 0) {
                cropImageView.setAspectRatio(cropOptions.aspectX,cropOptions.aspectY);
            }
            cropImageView.setGuidelines(cropOptions.guidelines);
            cropImageView.setCropShape(cropOptions.cropShape);
            cropImageView.setShowProgressBar(cropOptions.showProgressBar);
            // Lets the view save and restore its own state when the activity is recreated.
            cropImageView.setSaveEnabled(true);
        }
    }


    /**
     * Serializable so it can travel as the intent extra read in onCreate; the defaults give a
     * fixed-ratio rectangle with guidelines on and no progress bar.
     */
    public static class CropOptions implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean fixAspectRatio = true;
        public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
        public int aspectX = 0;
        public int aspectY = 0;
        public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        public boolean showProgressBar = false;


        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int quality = 100;
    }
}
