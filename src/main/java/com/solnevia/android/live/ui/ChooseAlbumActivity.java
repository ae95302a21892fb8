/*
 * Lets the user pick one album from a musician's album list and returns it to the calling screen.
 * onCreate reads a user id and an orientation code from the launching intent, locks the screen
 * orientation, binds views, builds the list and its click handlers, then fetches one page of
 * albums. The network callback parses the JSON with Gson, maps each item to ProfileInfo on the UI
 * thread and appends it to the albums list that the inner AlbumAdapter reads. The adapter's row
 * clicks and the confirm handler share selectedIndex, the single chosen row. Confirming returns
 * that album with RESULT_OK, while cancel or back returns RESULT_CANCELED.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.server.AlbumListInfo;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.LinkedList;
import java.util.List;

public class ChooseAlbumActivity extends BaseActivity {

    /**
     * Callers put the user id and orientation code under the first two keys and read the chosen
     * album from the result intent under EXTRA_SELECTED_ALBUM.
     */
    public static final String EXTRA_USER_ID = "arg_user_id";
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_SELECTED_ALBUM = "arg_selected_album";

    /**
     * Each request asks for at most 100 albums starting at offset; offset stays 0 in this class,
     * so the single request covers the first 100.
     */
    private static final int PAGE_SIZE = 100;

    private int offset = 0;

    private int userId;
    private int orientation;
    private View bottomLayout;
    private RecyclerView albumsRecyclerView;
    private TextView cancelButton;

    /**
     * Backing list for AlbumAdapter; it is only appended to inside runOnUiThread, so the adapter
     * reads and the additions happen on the same thread.
     */
    private List<ProfileInfo> albums = new LinkedList<>();

    /**
     * -1 means no album is chosen; any other value is an index into albums, set or cleared by row
     * clicks.
     */
    private int selectedIndex = -1;
    private TextView noAlbumTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_choose_album);

        Intent intent = getIntent();
        // Extras are read only when the user id is present; otherwise userId and orientation stay
        // 0, so the screen is portrait and the request is made for id 0.
        if(intent != null && intent.hasExtra(EXTRA_USER_ID)) {
            userId = intent.getIntExtra(EXTRA_USER_ID, 0);
            orientation = intent.getIntExtra(EXTRA_ORIENTATION, 0);
        }

        // 0: portrait, 1: landscape, 2: reverse portrait, 3: reverse landscape
        if (orientation == 0) {
            ChooseAlbumActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (orientation == 1) {
            ChooseAlbumActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (orientation == 2) {
            ChooseAlbumActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        } else if (orientation == 3) {
            ChooseAlbumActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        // The order matters: the views must be bound before the recycler and listeners use them,
        // and the adapter must be set before loadAlbums' callback calls getAdapter().
        bindViews();
        setupRecyclerView();
        setupListeners();
        loadAlbums();
    }

    @Override
    public void onBackPressed() {
        // Sets the canceled result explicitly before the default back handling finishes the
        // activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void bindViews() {
        albumsRecyclerView = (RecyclerView) findViewById(R.id.albums_recyclerview);
        bottomLayout = findViewById(R.id.bottom_layout);
        cancelButton = (TextView) findViewById(R.id.cancel_button);

        noAlbumTextView = (TextView) findViewById(R.id.no_album_wording);
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = null;
        // Codes 0 and 2 (portrait) get a two-column vertical grid; every other value gets a single
        // horizontal row, which the landscape padding in bindViewHolder is written for.
        if(orientation == 0 || orientation == 2) {
            layoutManager = new GridLayoutManager(this, 2,GridLayoutManager.VERTICAL,false);
        } else {
            layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        }
        albumsRecyclerView.setLayoutManager(layoutManager);
        albumsRecyclerView.setAdapter(new AlbumAdapter(this));
    }

    private void setupListeners() {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a selection, the album at selectedIndex goes into the result intent and the
                // screen closes; without one, a toast asks the user to choose first.
                if(selectedIndex != -1) {
                    ProfileInfo album = albums.get(selectedIndex);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECTED_ALBUM, album);
                    setResult(Activity.RESULT_OK, intent);
                    ChooseAlbumActivity.this.finish();
                } else {
                    showToast("请选择专辑");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void loadAlbums() {
        // The callback's list and view changes are posted through runOnUiThread, so the views and
        // the adapter's data are only touched on the UI thread.
        LiveApi.fetchMusicianAlbumList(
                userId,
                offset,
                PAGE_SIZE,
                new LiveApi.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        AlbumListInfo albumInfo = gson.fromJson(result, AlbumListInfo.class);
                        // Albums are shown only when ret is 0 and data is non-empty; a non-zero
                        // ret or an empty list hides the list and shows the no-album text instead.
                        if(albumInfo.v.ret == 0 && albumInfo.v.data != null && !albumInfo.v.data.isEmpty()) {
                            ChooseAlbumActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for(AlbumListInfo.Item item : albumInfo.v.data) {
                                        // Items that map to null are skipped, so every entry in
                                        // albums can be bound without a null check.
                                        ProfileInfo album = DomainMapper.toAlbum(item);
                                        if(album != null) {
                                            // albums is changed on the UI thread, where the
                                            // adapter reads it, just before it is told.
                                            albums.add(album);
                                        }
                                    }
                                    // A full refresh, because any number of rows may have been
                                    // appended in one pass.
                                    albumsRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    albumsRecyclerView.setVisibility(View.GONE);
                                    noAlbumTextView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDescription) {

                    }
                }
        );
    }

    /**
     * Adapter over the activity's albums list; it reads the outer fields albums, selectedIndex and
     * orientation directly, so it depends on being an inner class of this activity.
     */
    class AlbumAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        public AlbumAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AlbumViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_choose_album, parent, false);
            return new AlbumViewHolder(view);
        }

        /**
         * Shows the check image only on the selected position, sets the title and cover, and in
         * landscape codes 1 and 3 spaces the horizontal row with padding.
         */
        public void bindViewHolder(final AlbumViewHolder viewHolder, final int position) {
            final ProfileInfo album = albums.get(position);
            if(position == selectedIndex) {
                viewHolder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedImage.setVisibility(View.INVISIBLE);
            }

            viewHolder.titleText.setText(album.getTitle());
            loadCover(album.getCoverUrl(), viewHolder.coverImage);
            if(orientation == 1 || orientation == 3) {
                int marginTop = (int) (getResources().getDimension(R.dimen.padding_top));
                int marginRight = (int) (getResources().getDimension(R.dimen.activity_horizontal_margin));


                // With three albums, position 0 gets left padding marginRight, position 1 gets
                // left marginTop, and position 2 gets left marginTop and right marginRight; a lone
                // album gets no padding. Every branch sets padding, so a recycled view never keeps
                // the previous row's values.
                if (position == 0 && albums.size() != 1) {
                    viewHolder.rootView.setPadding(marginRight, 0, 0, 0);
                } else if (position == 0 && albums.size() == 1) {
                    viewHolder.rootView.setPadding(0, 0, 0, 0);
                } else if (position == albums.size() - 1) {
                    viewHolder.rootView.setPadding(marginTop, 0, marginRight, 0);
                } else {
                    viewHolder.rootView.setPadding(marginTop, 0, 0, 0);
                }
            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected row clears the selection, and tapping another row moves
                    // it there. preIndex is kept so both the old and the new row rebind: with row
                    // 2 selected, tapping 5 refreshes rows 2 and 5, and tapping 5 again sets -1
                    // and refreshes only row 5.
                    final int preIndex = selectedIndex;
                    if(preIndex == position) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = position;
                    }
                    ChooseAlbumActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            albumsRecyclerView.getAdapter().notifyItemChanged(preIndex);
                            if(selectedIndex >= 0) {
                                albumsRecyclerView.getAdapter().notifyItemChanged(selectedIndex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Holds the row's views, looked up once per inflated layout so binding does not search for
     * them again.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView coverImage;
        private TextView titleText;
        private ImageView selectedImage;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            coverImage = (ImageView) itemView.findViewById(R.id.cover_imageview);
            titleText = (TextView) itemView.findViewById(R.id.title_textview);
            selectedImage = (ImageView) itemView.findViewById(R.id.selected_imageview);
        }
    }

    private void loadCover(String url, ImageView imageView) {
        // Empty or failing URLs fall back to default_cover. Images are cached on disk only,
        // downsampled by an integer factor and decoded as RGB_565, which uses two bytes per pixel
        // instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_cover)
                .showImageOnFail(R.drawable.default_cover)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void showToast(String msg) {
        // The toast is shown inside the top_layout view group through ToastUtils.
        ToastUtils.show(this,msg,(ViewGroup) findViewById(R.id.top_layout));
    }
}
