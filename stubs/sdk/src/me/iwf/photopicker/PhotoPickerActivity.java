// Stand-in for the photo picker library's screen: a plain list of the image files under the
// external Pictures and DCIM folders, newest first. Tapping files picks them; once the count set
// by PhotoPickerIntent.setPhotoCount (default 1) is reached, their paths are returned as the
// "SELECTED_PHOTOS" string-list extra with RESULT_OK. Back returns RESULT_CANCELED.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private final List<File> files = new ArrayList<File>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private int maxCount;
    private boolean showGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        showGif = getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false);

        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setPadding(32, 32, 32, 32);
        empty.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        setContentView(root);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(files.get(position).getAbsolutePath());
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
                scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        files.addAll(found);
                        for (File file : found) {
                            adapter.add(file.getParentFile().getName() + "/" + file.getName());
                        }
                    }
                });
            }
        }).start();
    }

    private void pick(String path) {
        // A second tap on a picked file is ignored, so a pick can't be undone, while the real
        // picker toggles each photo's selection.
        if (selected.contains(path)) {
            return;
        }
        selected.add(path);
        // Only reaching maxCount returns a result, so fewer picks can never be handed back, while
        // the real picker's done button also returns a partial selection.
        if (selected.size() >= maxCount) {
            Intent data = new Intent();
            data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void scan(File dir, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                scan(child, found);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || (showGif && name.endsWith(".gif"))) {
                found.add(child);
            }
        }
    }
}
