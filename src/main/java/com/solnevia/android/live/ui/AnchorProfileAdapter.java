/*
 * Builds a RecyclerView list for one anchor profile from a single LiveRoomDetail. The list has a
 * header row and an optional living row, followed by titled grid sections for playlists, videos,
 * replays and albums, in that order. refreshCounts turns the profile's lists into per-section row
 * counts, and getItemViewType, getItemCount, the index arithmetic in bindItemView and the
 * notifyItemRangeChanged ranges all derive positions from those same counts, so they must be
 * recomputed whenever a list changes. In profile mode 1 the video, replay and album titles offer
 * an edit toggle backed by one shared editMode. In edit mode a tile's shade asks for confirmation,
 * deletes the item through LiveApi and, on success, removes it locally, recounts and rebinds every
 * row. Clicking a tile opens another activity, with video, replay and playlist opening gated on
 * the network type reported by NetworkStateMonitor.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevia.android.live.MiaApplication;
import com.solnevia.android.live.R;
import com.solnevia.android.live.account.NetworkStateMonitor;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.model.DeviceInfo;
import com.solnevia.android.live.domain.model.LiveRoomDetail;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.model.Purchase;
import com.solnevia.android.live.domain.model.TrackDetail;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.widget.CertainScaleImageView;
import com.solnevia.android.live.ui.widget.sweetalert.SweetAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Position 0 is always the header row, and the remaining positions form consecutive blocks whose
 * sizes are the row fields below. A grid row shows two or three items side by side, so an item's
 * list index is computed from its row position each time it is bound rather than stored anywhere.
 */
public class AnchorProfileAdapter extends RecyclerView.Adapter<AnchorProfileAdapter.ProfileViewHolder> {
    private ErrorListener errorListener;
    /**
     * Either 0 or 1, set by refreshCounts from the live flag. It doubles as the position of the
     * living row, which is why getItemViewType can test position == livingRows. With 0 the header
     * has already claimed position 0, so no living row appears.
     */
    private int livingRows;

    /**
     * Returned by getItemViewType and switched on in createItemView, bindItemView and
     * ProfileViewHolder.bindViews. They are compared only for equality, so their numeric order
     * does not decide the on-screen order of the sections; getItemViewType does.
     */
    public static final int VIEW_TYPE_UNKNOWN = 0;
    public static final int VIEW_TYPE_BASIC = VIEW_TYPE_UNKNOWN + 1;
    public static final int VIEW_TYPE_LIVING = VIEW_TYPE_UNKNOWN + 2;
    public static final int VIEW_TYPE_ALBUM_TITLE = VIEW_TYPE_UNKNOWN + 3;
    public static final int VIEW_TYPE_ALBUM_LIST = VIEW_TYPE_UNKNOWN + 4;
    public static final int VIEW_TYPE_VIDEO_TITLE = VIEW_TYPE_UNKNOWN + 5;
    public static final int VIEW_TYPE_VIDEO_LIST = VIEW_TYPE_UNKNOWN + 6;
    public static final int VIEW_TYPE_REPLAY_TITLE = VIEW_TYPE_UNKNOWN + 7;
    public static final int VIEW_TYPE_REPLAY_LIST = VIEW_TYPE_UNKNOWN + 8;
    public static final int VIEW_TYPE_PLAYLIST_TITLE = VIEW_TYPE_UNKNOWN + 9;
    public static final int VIEW_TYPE_PLAYLIST_LIST = VIEW_TYPE_UNKNOWN + 10;
    // column counts
    private static final double ALBUM_COLUMNS = 3.0d;
    /**
     * The column counts, ALBUM_COLUMNS above included, are doubles so that size / COLUMNS is
     * floating-point division that Math.ceil can round up. For example, 5 albums / 3.0 = 1.67
     * gives 2 rows, whereas int division 5 / 3 would give 1 and drop the last two albums.
     * bindItemView multiplies a row offset by the same constant to get the first item index of
     * that row.
     */
    private static final double VIDEO_COLUMNS = 2.0d;
    private static final double REPLAY_COLUMNS = 2.0d;
    private static final double PLAYLIST_COLUMNS = 2.0d;

    // open mode
    private int profileMode = 0;

    /**
     * Edit mode values, compared only for equality. Because editMode holds a single value,
     * switching one section into edit mode takes any other section out of it.
     */
    private static final int EDIT_NONE = 0;
    private static final int EDIT_VIDEO = 1000;
    private static final int EDIT_REPLAY = 2000;
    private static final int EDIT_ALBUM = 3000;
    // edit mode
    private int editMode = EDIT_NONE;

    /**
     * Supplies every section list; while it is null getItemCount reports no rows. The list fields
     * below hold whatever its getters returned at the last refreshCounts, and each delete writes
     * the shortened list back through the matching setter.
     */
    private LiveRoomDetail profile;
    /**
     * Set only through setFans and read only by the header row, where at most the first three
     * entries get avatar slots.
     */
    private List<Purchase> fans;
    private List<ProfileInfo> albums;
    private List<LiveRoomDetail.Ranking> videos;
    private List<LiveRoomDetail.Stream> replays;
    private List<LiveRoomDetail.Viewer> playlists;
    /**
     * Rows per section: 0 when the list is null or empty, otherwise one title row plus one row per
     * started group of columns. For example, 3 playlists give 1 + ceil(3 / 2.0) = 3 rows.
     */
    private int albumRows;
    private int videoRows;
    private int replayRows;
    private int playlistRows;
    private Context context;
    /**
     * Circular avatar options with a white ring, used only for the fan avatars in the header;
     * every other image uses AppConfig.coverOptions.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Counts are computed here so that getItemCount is valid before the first bind. A non-null
     * profile must already carry a non-null live flag, because refreshCounts reads it. profileMode
     * stays 0, hiding all edit buttons, until setProfile is called.
     */
    public AnchorProfileAdapter(LiveRoomDetail profile, Context context) {
        this.profile = profile;
        this.context = context;
        refreshCounts();

        // Ring colour and width for CircleBitmapDisplayer come from resources;
        // getDimensionPixelSize converts the width to whole pixels.
        int ringColor = context.getResources().getColor(R.color.white);
        int ringWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_ring_small);

        // The default user icon is shown while loading, for an empty URI and on failure, so an
        // avatar slot shows that icon whenever no image is available. Results are cached in memory
        // and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_icon)
                .showImageForEmptyUri(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(ringColor, ringWidth))
                .considerExifParams(true)
                .build();
    }

    /**
     * Re-reads the four section lists from profile and rebuilds every row count from scratch,
     * which is why each counter is zeroed first. With a null profile nothing is touched and the
     * old lists and counts remain. It must run after any list or profile change and before the
     * next notify call, because all position arithmetic reads these counts.
     */
    private void refreshCounts() {
        if (profile != null) {
            albums = profile.getAlbums();
            videos = profile.getVideos();
            replays = profile.getReplays();
            playlists = profile.getPlaylists();
            livingRows = 0;
            albumRows = 0;
            videoRows = 0;
            replayRows = 0;
            playlistRows = 0;
            // Only live "1" adds the living row; getLive() must not be null here.
            if (profile.getLive().equals("1")) {
                livingRows ++;
            }
            // A null or empty list adds no rows at all, not even a title, so that section drops
            // out and the next block starts one row earlier.
            if (albums != null && albums.size() > 0) {
                albumRows ++;
                // The compound assignment narrows the double back to int. albumRows starts at 1
                // for the title, and 7 albums add ceil(7 / 3.0) = 3, giving 4 rows.
                albumRows += Math.ceil(albums.size() / ALBUM_COLUMNS);
            }
            if (videos != null && videos.size() > 0) {
                videoRows ++;
                videoRows += Math.ceil(videos.size() / VIDEO_COLUMNS);
            }
            if (replays != null && replays.size() > 0) {
                replayRows ++;
                replayRows += Math.ceil(replays.size() / REPLAY_COLUMNS);
            }
            if (playlists != null && playlists.size() > 0) {
                playlistRows ++;
                playlistRows += Math.ceil(playlists.size() / PLAYLIST_COLUMNS);
            }
        }
    }

    /**
     * Replaces the list read by the header row. No notify method is called here, so the header
     * shows the new fans only on its next bind.
     */
    public void setFans(List<Purchase> fans) {
        this.fans = fans;
    }

    /**
     * Stores the profile and the mode, then recomputes the row counts; like setFans it calls no
     * notify method. Mode 1 makes the edit buttons in the video, replay and album titles visible;
     * any other value keeps them invisible.
     */
    public void setProfile(LiveRoomDetail profile, int mode) {
        this.profile = profile;
        profileMode = mode;
        refreshCounts();
    }

    /**
     * Receives the error text from a failed video, replay or album delete; while no listener is
     * set those failures are dropped.
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Both RecyclerView callbacks delegate to public helpers that take the same arguments, so the
     * helpers can also be called directly.
     */
    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    /**
     * Inflates one layout per view type without attaching it to parent, since the RecyclerView
     * adds the item view itself. ProfileViewHolder then looks up only the views that this layout
     * contains.
     */
    public ProfileViewHolder createItemView(ViewGroup parent, int viewType) {
        ProfileViewHolder holder = null;
        View itemView = null;
        // VIEW_TYPE_UNKNOWN and any other value inflate nothing, and the method then returns a
        // null holder.
        switch (viewType) {
            case VIEW_TYPE_BASIC:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_basic, parent, false);
                break;
            case VIEW_TYPE_LIVING:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_living, parent, false);
                break;
            case VIEW_TYPE_ALBUM_TITLE:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_album, parent, false);
                break;
            case VIEW_TYPE_ALBUM_LIST:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_album_list, parent, false);
                break;
            case VIEW_TYPE_VIDEO_TITLE:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_video, parent, false);
                break;
            case VIEW_TYPE_VIDEO_LIST:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_video_list, parent, false);
                break;
            case VIEW_TYPE_REPLAY_TITLE:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_replay, parent, false);
                break;
            case VIEW_TYPE_REPLAY_LIST:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_replay_list, parent, false);
                break;
            case VIEW_TYPE_PLAYLIST_TITLE:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_playlist, parent, false);
                break;
            case VIEW_TYPE_PLAYLIST_LIST:
                itemView = LayoutInflater.from(context).inflate(R.layout.anchor_profile_playlist_list, parent, false);
                break;
        }
        if (itemView != null) {
            holder = new ProfileViewHolder(itemView, viewType);
        }
        return holder;
    }

    /**
     * Recomputes the view type from position instead of reading it from the holder, so the counts
     * must not change between creating and binding a holder, or a branch may use views that holder
     * never looked up. Grid branches turn position into item indexes by subtracting every earlier
     * row plus the section title. Each click listener captures that index, and the index is
     * resolved against the current list at click time.
     */
    public void bindItemView(final ProfileViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_BASIC:
                // With fans, the header uses the larger bottom margin and shows up to three
                // avatars; without fans it uses the no-fans margin and hides the fan strip. Both
                // branches set the margin and the visibility on every bind because recycled
                // holders keep earlier values.
                if (fans != null && fans.size() > 0) {
                    // relayout
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.basicRoot.getLayoutParams();
                    // When a navigation bar is present, its pixel height is subtracted from the
                    // resource margin. For example, a 120 px margin minus a 96 px bar leaves 24
                    // px.
                    if (hasNavigationBar(context)) {
                        int navigationHeight = getNavigationBarHeight();
                        params.bottomMargin = (int) (context.getResources().getDimension(R.dimen.anchor_basic_bottom_height) - navigationHeight);
                    } else {
                        params.bottomMargin = (int) context.getResources().getDimension(R.dimen.anchor_basic_bottom_height);
                    }
                    holder.basicRoot.setLayoutParams(params);
                    holder.fansLayout.setVisibility(View.VISIBLE);
                    holder.fansLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, FansContributionActivity.class);
                            // fans is cast to Serializable for the extra, so the list object must
                            // implement Serializable or the click throws ClassCastException.
                            // anchorId comes from profile.getAnchor(), which therefore must be
                            // non-null.
                            intent.putExtra("fansData", (Serializable)fans);
                            intent.putExtra("anchorId", profile.getAnchor().getUserId());
                            context.startActivity(intent);
                        }
                    });
                    // Avatars are filled in reverse, so the first fan lands in the last visible
                    // slot. With three or more fans, avatar 1 shows fans[2], avatar 2 shows
                    // fans[1] and avatar 3 shows fans[0]; any further fans are not shown.
                    if (fans.size() == 1) {
                        holder.fansAvatar1.setVisibility(View.VISIBLE);
                        holder.fansAvatar2.setVisibility(View.GONE);
                        holder.fansAvatar3.setVisibility(View.GONE);

                        ImageLoader.getInstance().displayImage(fans.get(0).getRank().getAvatar(), holder.fansAvatar1, imageOptions);
                    } else if (fans.size() == 2) {
                        holder.fansAvatar1.setVisibility(View.VISIBLE);
                        holder.fansAvatar2.setVisibility(View.VISIBLE);
                        holder.fansAvatar3.setVisibility(View.GONE);

                        ImageLoader.getInstance().displayImage(fans.get(1).getRank().getAvatar(), holder.fansAvatar1, imageOptions);
                        ImageLoader.getInstance().displayImage(fans.get(0).getRank().getAvatar(), holder.fansAvatar2, imageOptions);
                    } else if (fans.size() >= 3) {
                        holder.fansAvatar1.setVisibility(View.VISIBLE);
                        holder.fansAvatar2.setVisibility(View.VISIBLE);
                        holder.fansAvatar3.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(fans.get(2).getRank().getAvatar(), holder.fansAvatar1, imageOptions);
                        ImageLoader.getInstance().displayImage(fans.get(1).getRank().getAvatar(), holder.fansAvatar2, imageOptions);
                        ImageLoader.getInstance().displayImage(fans.get(0).getRank().getAvatar(), holder.fansAvatar3, imageOptions);
                    }
                } else {
                    // relayout
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.basicRoot.getLayoutParams();
                    if (hasNavigationBar(context)) {
                        int navigationHeight = getNavigationBarHeight();
                        params.bottomMargin = (int) (context.getResources().getDimension(R.dimen.anchor_basic_bottom_no_fans_height) - navigationHeight);
                    } else {
                        params.bottomMargin = (int) context.getResources().getDimension(R.dimen.anchor_basic_bottom_no_fans_height);
                    }
                    holder.basicRoot.setLayoutParams(params);
                    holder.fansLayout.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_LIVING:
                // The living row reads profile.getAnchor(), so a living row (live "1") needs a
                // non-null anchor.
                holder.livingAnchorName.setText(context.getResources().getString(R.string.anchor_living, profile.getAnchor().getNickname()));
                holder.livingTitle.setText(context.getResources().getString(R.string.living_title, profile.getLiveTitle()));
                holder.livingViewCount.setText(context.getResources().getString(R.string.living_view_count, profile.getLiveOnlineCount()));
                // The living cover shows the anchor's avatar rather than a stream image, loaded
                // with the shared cover options.
                ImageLoader.getInstance().displayImage(profile.getAnchor().getAvatar(), holder.livingCover, AppConfig.coverOptions);
                // Opens the live room with the room id and the profile's two orientation fields as
                // extras, read from profile at click time.
                holder.livingParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent roomIntent = new Intent(context, RoomActivity.class);
                        roomIntent.putExtra("roomId", profile.getLiveRoomId());
                        roomIntent.putExtra("orientation", profile.getHorizontal());
                        roomIntent.putExtra("isApp", profile.getAppHorizontal());
                        context.startActivity(roomIntent);
                    }
                });
                break;
            case VIEW_TYPE_ALBUM_TITLE:
                // Edit controls appear only in profile mode 1. Other modes make the button
                // INVISIBLE rather than GONE, so it still takes its space in the title layout.
                if (profileMode == 1) {
                    holder.albumEdit.setVisibility(View.VISIBLE);
                    // The label reflects editMode at bind time. The click handler below reads this
                    // label, not editMode, to decide between starting and stopping editing, so
                    // label and mode stay in step only through rebinding.
                    if (editMode == EDIT_ALBUM) {
                        holder.albumEdit.setText("取消");
                    } else {
                        holder.albumEdit.setText("编辑");
                    }
                    holder.albumEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.albumEdit.getText().toString().equals("编辑")) {
                                // On entering album edit mode, the section that was in edit mode
                                // before is rebound so its shades disappear. Section starts follow
                                // getItemViewType: videos begin at livingRows + 1 + playlistRows,
                                // and replays begin videoRows rows later.
                                int oldEditMode = editMode;
                                editMode = EDIT_ALBUM;
                                if (oldEditMode == EDIT_VIDEO) {
                                    notifyItemRangeChanged(livingRows + 1 + playlistRows, videoRows);  // video title + list
                                } else if (oldEditMode == EDIT_REPLAY) {
                                    notifyItemRangeChanged(livingRows + 1 + playlistRows + videoRows, replayRows); // replay title + list
                                }
                            } else {
                                // Clicking the other label leaves edit mode entirely instead of
                                // switching to another section.
                                editMode = EDIT_NONE;
                            }
                            // Rebinds all albumRows rows, title included, from livingRows + 1 +
                            // playlistRows + videoRows + replayRows. The title picks up its new
                            // label and the list rows show or hide their shades.
                            notifyItemRangeChanged(livingRows + 1 + playlistRows + videoRows + replayRows, albumRows);  // album list
                        }
                    });
                } else {
                    holder.albumEdit.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_ALBUM_LIST:
                // First album index of this row: subtract the header, living, playlist, video and
                // replay rows and the album title, then multiply by 3. For example, livingRows 1,
                // playlistRows 3, videoRows 0 and replayRows 3 put the album title at 8. Position
                // 10 gives (10-1-1-3-0-3-1)*3 = 3, so this row shows albums 3, 4 and 5 where they
                // exist.
                int leftPosition = (int) ((position - 1 - livingRows - playlistRows - videoRows - replayRows - 1) * ALBUM_COLUMNS);
                // The first slot is bounds-checked here, although the ceil in refreshCounts
                // already gives every list row at least one item while the counts match the list.
                // The first slot's shade and delete icon below depend on editMode alone.
                if (leftPosition < albums.size()) {
                    ImageLoader.getInstance().displayImage(albums.get(leftPosition).getCoverUrl(), holder.albumCover1, AppConfig.coverOptions);
                    holder.albumTitle1.setText(albums.get(leftPosition).getTitle());
                    holder.albumRewardCount1.setText(context.getResources().getString(R.string.reward_people, albums.get(leftPosition).getRewardCount()));
                    holder.albumCover1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DigitalAlbumActivity.class);
                            intent.putExtra("albumId", albums.get(leftPosition).getId());
                            context.startActivity(intent);
                        }
                    });
                }
                // In album edit mode the shade covers the tile and routes clicks to a delete
                // confirmation for this index, with the delete icon shown alongside.
                if (editMode == EDIT_ALBUM) {
                    holder.albumShade1.setVisibility(View.VISIBLE);
                    holder.albumShade1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteAlbum(leftPosition);
                        }
                    });
                    holder.albumDelete1.setVisibility(View.VISIBLE);
                } else {
                    holder.albumShade1.setVisibility(View.GONE);
                    holder.albumDelete1.setVisibility(View.GONE);
                }

                // The middle and right slots are filled only when the list reaches that far;
                // otherwise their layout becomes INVISIBLE, so the slot still occupies its space
                // in the row.
                int middlePosition = leftPosition + 1;
                if (middlePosition < albums.size()) {
                    holder.albumLayout2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(albums.get(middlePosition).getCoverUrl(), holder.albumCover2, AppConfig.coverOptions);
                    holder.albumTitle2.setText(albums.get(middlePosition).getTitle());
                    holder.albumRewardCount2.setText(context.getResources().getString(R.string.reward_people, albums.get(middlePosition).getRewardCount()));
                    holder.albumCover2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DigitalAlbumActivity.class);
                            intent.putExtra("albumId", albums.get(middlePosition).getId());
                            context.startActivity(intent);
                        }
                    });
                    if (editMode == EDIT_ALBUM) {
                        holder.albumShade2.setVisibility(View.VISIBLE);
                        holder.albumShade2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDeleteAlbum(middlePosition);
                            }
                        });
                        holder.albumDelete2.setVisibility(View.VISIBLE);
                    } else {
                        holder.albumShade2.setVisibility(View.GONE);
                        holder.albumDelete2.setVisibility(View.GONE);
                    }
                } else {
                    holder.albumLayout2.setVisibility(View.INVISIBLE);
                }

                // The same base index as leftPosition, plus 2. With 5 albums, the row starting at
                // index 3 gives rightPosition 5, which is not < 5, so the third slot is hidden.
                int rightPosition = (int) ((position - 1 - livingRows - playlistRows - videoRows - replayRows - 1) * ALBUM_COLUMNS + 2);
                if (rightPosition < albums.size()) {
                    holder.albumLayout3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(albums.get(rightPosition).getCoverUrl(), holder.albumCover3, AppConfig.coverOptions);
                    holder.albumTitle3.setText(albums.get(rightPosition).getTitle());
                    holder.albumRewardCount3.setText(context.getResources().getString(R.string.reward_people, albums.get(rightPosition).getRewardCount()));
                    holder.albumCover3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DigitalAlbumActivity.class);
                            intent.putExtra("albumId", albums.get(rightPosition).getId());
                            context.startActivity(intent);
                        }
                    });
                    if (editMode == EDIT_ALBUM) {
                        holder.albumShade3.setVisibility(View.VISIBLE);
                        holder.albumShade3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDeleteAlbum(rightPosition);
                            }
                        });
                        holder.albumDelete3.setVisibility(View.VISIBLE);
                    } else {
                        holder.albumShade3.setVisibility(View.GONE);
                        holder.albumDelete3.setVisibility(View.GONE);
                    }
                } else {
                    holder.albumLayout3.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_VIDEO_TITLE:
                // Same toggle as the album title, but it owns EDIT_VIDEO and the video section
                // range.
                if (profileMode == 1) {
                    holder.videoEdit.setVisibility(View.VISIBLE);
                    if (editMode == EDIT_VIDEO) {
                        holder.videoEdit.setText("取消");
                    } else {
                        holder.videoEdit.setText("编辑");
                    }
                    holder.videoEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.videoEdit.getText().toString().equals("编辑")) {
                                int oldEditMode = editMode;
                                editMode = EDIT_VIDEO;
                                // Rebinds whichever other section was in edit mode, using the same
                                // section starts as the album toggle.
                                if (oldEditMode == EDIT_REPLAY) {
                                    notifyItemRangeChanged(livingRows + 1 + playlistRows + videoRows, replayRows); // replay title + list
                                } else if (oldEditMode == EDIT_ALBUM) {
                                    notifyItemRangeChanged(livingRows + 1 + playlistRows + videoRows + replayRows, albumRows);  // album title + list
                                }
                            } else {
                                editMode = EDIT_NONE;
                            }
                            // Rebinds the video section, title included, from livingRows + 1 +
                            // playlistRows over videoRows rows.
                            notifyItemRangeChanged(livingRows + 1 + playlistRows, videoRows);  // video list
                        }
                    });
                } else {
                    holder.videoEdit.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_VIDEO_LIST:
                // First video index: position minus the header, living and playlist rows and the
                // video title, times 2. For example, with livingRows 0 and playlistRows 0 the
                // video title sits at 1, and position 3 gives (3-1-0-0-1)*2 = 2, so this row holds
                // videos 2 and 3.
                int leftVideoPosition = (int) ((position - 1 - livingRows - playlistRows - 1) * VIDEO_COLUMNS);
                // The left slot is read without a bounds check. It relies on the ceil in
                // refreshCounts, which gives every list row a first item as long as the counts
                // match the current list.
                ImageLoader.getInstance().displayImage(videos.get(leftVideoPosition).coverUrl, holder.videoCover1, AppConfig.coverOptions);
                holder.videoTitle1.setText(videos.get(leftVideoPosition).title);
                // playCount goes to the TextView unchanged, and incrementCount later parses this
                // same text as an int when the video is played.
                holder.videoViewCount1.setText(videos.get(leftVideoPosition).playCount);
                holder.videoCover1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(holder.videoViewCount1, leftVideoPosition);
                    }
                });
                // In video edit mode the shade covers the tile and turns clicks into a delete
                // confirmation; the delete icon is shown with it.
                if (editMode == EDIT_VIDEO) {
                    holder.videoShade1.setVisibility(View.VISIBLE);
                    holder.videoShade1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteVideo(leftVideoPosition);
                        }
                    });
                    holder.videoDelete1.setVisibility(View.VISIBLE);
                } else {
                    holder.videoShade1.setVisibility(View.GONE);
                    holder.videoDelete1.setVisibility(View.GONE);
                }

                // The right index is the left index + 1. Past the end of the list the whole second
                // tile becomes INVISIBLE: for example, 3 videos give a last row with left index 2
                // and right index 3, which is not < 3.
                int rightVideoPosition = (int) ((position - 1 - livingRows - playlistRows - 1) * VIDEO_COLUMNS + 1);
                if (rightVideoPosition < videos.size()) {
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(videos.get(rightVideoPosition).coverUrl, holder.videoCover2, AppConfig.coverOptions);
                    holder.videoTitle2.setText(videos.get(rightVideoPosition).title);
                    holder.videoViewCount2.setText(videos.get(rightVideoPosition).playCount);
                    holder.videoCover2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(holder.videoViewCount2, rightVideoPosition);
                        }
                    });
                    if (editMode == EDIT_VIDEO) {
                        holder.videoShade2.setVisibility(View.VISIBLE);
                        holder.videoShade2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDeleteVideo(rightVideoPosition);
                            }
                        });
                        holder.videoDelete2.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoShade2.setVisibility(View.GONE);
                        holder.videoDelete2.setVisibility(View.GONE);
                    }
                } else {
                    holder.videoLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_REPLAY_TITLE:
                // Same toggle again, owning EDIT_REPLAY and the replay section.
                if (profileMode == 1) {
                    holder.replayEdit.setVisibility(View.VISIBLE);
                    if (editMode == EDIT_REPLAY) {
                        holder.replayEdit.setText("取消");
                    } else {
                        holder.replayEdit.setText("编辑");
                    }
                    holder.replayEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.replayEdit.getText().toString().equals("编辑")) {
                                int oldEditMode = editMode;
                                editMode = EDIT_REPLAY;
                                if (oldEditMode == EDIT_VIDEO) {
                                    notifyItemRangeChanged(livingRows + 1 + playlistRows, videoRows); // video title + list
                                 } else if (oldEditMode == EDIT_ALBUM) {
                                    notifyItemRangeChanged(livingRows + 1 + playlistRows + videoRows + replayRows, albumRows);  // album title + list
                                }
                            } else {
                                editMode = EDIT_NONE;
                            }
                            // Rebinds the replay section, title included, which starts right after
                            // the video rows.
                            notifyItemRangeChanged(livingRows + 1 + playlistRows + videoRows, replayRows); // replay title + list
                        }
                    });
                } else {
                    holder.replayEdit.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_REPLAY_LIST:
                // First replay index: position minus the header, living, playlist and video rows
                // and the replay title, times 2. For example, livingRows 1, playlistRows 3 and
                // videoRows 0 put the replay title at 5, and position 7 gives (7-1-1-3-0-1)*2 = 2.
                int leftReplayPosition = (int) ((position - 1 - livingRows - playlistRows - videoRows - 1) * REPLAY_COLUMNS);
                ImageLoader.getInstance().displayImage(replays.get(leftReplayPosition).coverUrl, holder.replayCover1, AppConfig.coverOptions);
                holder.replayTitle1.setText(replays.get(leftReplayPosition).title);
                // The shown view count is live attendance plus replay plays, both stored as
                // strings, so "120" and "35" show 155. A non-numeric value makes Integer.parseInt
                // throw NumberFormatException during binding.
                int viewCount = Integer.parseInt(replays.get(leftReplayPosition).attendCount) + Integer.parseInt(replays.get(leftReplayPosition).replayCount);
                holder.replayViewCount1.setText(String.valueOf(viewCount));
                holder.replayTime1.setText(StringUtils.formatDuration(replays.get(leftReplayPosition).duration));
                // A replay click goes through the network gate to openReplay, and this path leaves
                // the shown count as it is.
                holder.replayCover1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playReplay(holder.replayViewCount1, leftReplayPosition);
                    }
                });
                if (editMode == EDIT_REPLAY) {
                    holder.replayShade1.setVisibility(View.VISIBLE);
                    holder.replayShade1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteReplay(leftReplayPosition);
                        }
                    });
                    holder.replayDelete1.setVisibility(View.VISIBLE);
                } else {
                    holder.replayShade1.setVisibility(View.GONE);
                    holder.replayDelete1.setVisibility(View.GONE);
                }

                // The right replay slot is the left index + 1 and is bounds-checked the same way
                // as the video row.
                int rightReplayPosition = (int) ((position - 1 - livingRows - playlistRows - videoRows - 1) * REPLAY_COLUMNS + 1);
                if (rightReplayPosition < replays.size()) {
                    holder.replayLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(replays.get(rightReplayPosition).coverUrl, holder.replayCover2, AppConfig.coverOptions);
                    holder.replayTitle2.setText(replays.get(rightReplayPosition).title);
                    int viewCount2 = Integer.parseInt(replays.get(rightReplayPosition).attendCount) + Integer.parseInt(replays.get(rightReplayPosition).replayCount);
                    holder.replayViewCount2.setText(String.valueOf(viewCount2));
                    holder.replayTime2.setText(StringUtils.formatDuration(replays.get(rightReplayPosition).duration));
                    holder.replayCover2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playReplay(holder.replayViewCount2, rightReplayPosition);
                        }
                    });
                    if (editMode == EDIT_REPLAY) {
                        holder.replayShade2.setVisibility(View.VISIBLE);
                        holder.replayShade2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDeleteReplay(rightReplayPosition);
                            }
                        });
                        holder.replayDelete2.setVisibility(View.VISIBLE);
                    } else {
                        holder.replayShade2.setVisibility(View.GONE);
                        holder.replayDelete2.setVisibility(View.GONE);
                    }
                } else {
                    holder.replayLayout.setVisibility(View.INVISIBLE);
                }
                break;
            // The playlist title row has no dynamic content, and ProfileViewHolder looks up no
            // views for it.
            case VIEW_TYPE_PLAYLIST_TITLE:
                break;
            case VIEW_TYPE_PLAYLIST_LIST:
                // Playlist rows follow only the basic and living rows. Example: livingRows 1 puts
                // the playlist title at 2, and
                // position 3 gives (3-1-1-1)*2 = 0.
                int leftPlaylistPosition = (int) ((position - 1 - livingRows - 1) * PLAYLIST_COLUMNS);
                ImageLoader.getInstance().displayImage(playlists.get(leftPlaylistPosition).coverUrl, holder.listCover1, AppConfig.coverOptions);
                holder.listTitle1.setText(playlists.get(leftPlaylistPosition).title);
                holder.listCount1.setText(String.valueOf(playlists.get(leftPlaylistPosition).videoCount));
                holder.listCover1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPlaylist(leftPlaylistPosition);
                    }
                });

                // The right playlist slot is hidden only on the last row of an odd-sized list: 3
                // playlists give a last row with left index 2 and right index 3. Playlist tiles
                // have no edit mode and no shades.
                int rightPlaylistPosition = (int) ((position - 1 - livingRows - 1) * PLAYLIST_COLUMNS + 1);
                if (rightPlaylistPosition < playlists.size()) {
                    holder.listLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(playlists.get(rightPlaylistPosition).coverUrl, holder.listCover2, AppConfig.coverOptions);
                    holder.listTitle2.setText(playlists.get(rightPlaylistPosition).title);
                    holder.listCount2.setText(String.valueOf(playlists.get(rightPlaylistPosition).videoCount));
                    holder.listCover2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPlaylist(rightPlaylistPosition);
                        }
                    });
                } else {
                    holder.listLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Walks the blocks in order: header, living, playlists, videos, replays, albums. The first
     * position of each non-empty block is its title, and a 0-row section matches no range. For
     * example, livingRows 1, playlistRows 3, videoRows 0, replayRows 3 and albumRows 3 give basic
     * at 0, living at 1, the playlist title at 2, playlist rows at 3 to 4, the replay title at 5,
     * replay rows at 6 to 7, the album title at 8 and album rows at 9 to 10.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_UNKNOWN;
        // Tested before the living case, so with livingRows 0 the header keeps position 0 and no
        // living row is produced.
        if (position == 0) {
            viewType = VIEW_TYPE_BASIC;
        } else if (position == livingRows) {
            viewType = VIEW_TYPE_LIVING;
        } else if (position > livingRows && position <= livingRows + playlistRows) {
            if (position == livingRows + 1) {
                viewType = VIEW_TYPE_PLAYLIST_TITLE;
            } else {
                viewType = VIEW_TYPE_PLAYLIST_LIST;
            }
        } else if (position > livingRows + playlistRows && position <= livingRows + playlistRows + videoRows) {
            if (position == livingRows + playlistRows + 1) {
                viewType = VIEW_TYPE_VIDEO_TITLE;
            } else {
                viewType = VIEW_TYPE_VIDEO_LIST;
            }
        } else if (position > livingRows + playlistRows + videoRows && position <= livingRows + playlistRows + videoRows + replayRows) {
            if (position == livingRows + playlistRows + videoRows + 1) {
                viewType = VIEW_TYPE_REPLAY_TITLE;
            } else {
                viewType = VIEW_TYPE_REPLAY_LIST;
            }
        } else if (position > livingRows + playlistRows + videoRows + replayRows && position <= livingRows + playlistRows + videoRows + replayRows + albumRows) {
            if (position == livingRows + playlistRows + videoRows + replayRows + 1) {
                viewType = VIEW_TYPE_ALBUM_TITLE;
            } else {
                viewType = VIEW_TYPE_ALBUM_LIST;
            }
        }
        // Positions past every block fall through to VIEW_TYPE_UNKNOWN, which createItemView
        // cannot inflate; getItemCount keeps positions inside the blocks.
        return viewType;
    }

    /**
     * Counts one header row plus every block's rows, and a null profile gives 0 so nothing is
     * bound without data. With the numbers above: 1 + 1 + 3 + 0 + 3 + 3 = 11.
     */
    @Override
    public int getItemCount() {
        return profile != null ?
                livingRows + albumRows + videoRows + replayRows + playlistRows + 1: 0;
    }

    /**
     * Holds view references for the one row kind it was created for. bindViews fills only that
     * kind's fields and leaves every other field null, so a holder works only at positions of the
     * same view type.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout livingParent;
        public ImageView livingCover;
        public TextView livingAnchorName;
        public TextView livingTitle;
        public TextView livingViewCount;

        public TextView albumEdit;
        public CertainScaleImageView albumCover1;
        public TextView albumTitle1;
        public TextView albumRewardCount1;
        public LinearLayout albumLayout2;
        public CertainScaleImageView albumCover2;
        public TextView albumTitle2;
        public TextView albumRewardCount2;
        public LinearLayout albumLayout3;
        public CertainScaleImageView albumCover3;
        public TextView albumTitle3;
        public TextView albumRewardCount3;
        public View albumShade1;
        public View albumShade2;
        public View albumShade3;
        public ImageView albumDelete1;
        public ImageView albumDelete2;
        public ImageView albumDelete3;

        public TextView videoEdit;
        public CertainScaleImageView videoCover1;
        public TextView videoTitle1;
        public TextView videoViewCount1;
        public LinearLayout videoLayout;
        public CertainScaleImageView videoCover2;
        public TextView videoTitle2;
        public TextView videoViewCount2;
        public View videoShade1;
        public View videoShade2;
        public ImageView videoDelete1;
        public ImageView videoDelete2;

        public TextView replayEdit;
        public CertainScaleImageView replayCover1;
        public TextView replayTitle1;
        public TextView replayViewCount1;
        public TextView replayTime1;
        public LinearLayout replayLayout;
        public CertainScaleImageView replayCover2;
        public TextView replayTitle2;
        public TextView replayViewCount2;
        public TextView replayTime2;
        public View replayShade1;
        public View replayShade2;
        public ImageView replayDelete1;
        public ImageView replayDelete2;

        public CertainScaleImageView listCover1;
        public TextView listTitle1;
        public TextView listCount1;
        public LinearLayout listLayout;
        public CertainScaleImageView listCover2;
        public TextView listTitle2;
        public TextView listCount2;

        public FrameLayout basicRoot;
        public LinearLayout fansLayout;
        public ImageView fansAvatar1;
        public ImageView fansAvatar2;
        public ImageView fansAvatar3;

        public ProfileViewHolder(View itemView, int viewType) {
            super(itemView);
            bindViews(itemView, viewType);
        }

        /**
         * Looks up views by id inside itemView, and each cast must match the view class in the
         * layout or ClassCastException is thrown. VIEW_TYPE_PLAYLIST_TITLE has no branch, so its
         * holder keeps only itemView.
         */
        public void bindViews(View itemView, int viewType) {
            if (viewType == VIEW_TYPE_BASIC) {
                basicRoot = (FrameLayout) itemView.findViewById(R.id.basic_root);
                fansLayout = (LinearLayout) itemView.findViewById(R.id.anchor_fans_layout);
                fansAvatar1 = (ImageView) itemView.findViewById(R.id.anchor_fans1);
                fansAvatar2 = (ImageView) itemView.findViewById(R.id.anchor_fans2);
                fansAvatar3 = (ImageView) itemView.findViewById(R.id.anchor_fans3);
            } else if (viewType == VIEW_TYPE_LIVING) {
                livingParent = (LinearLayout) itemView.findViewById(R.id.anchor_profile_living_parent);
                livingCover = (ImageView) itemView.findViewById(R.id.living_cover);
                livingAnchorName = (TextView) itemView.findViewById(R.id.anchor_living);
                livingTitle = (TextView) itemView.findViewById(R.id.living_title);
                livingViewCount = (TextView) itemView.findViewById(R.id.living_view_count);
            } else if (viewType == VIEW_TYPE_ALBUM_TITLE) {
                albumEdit = (TextView) itemView.findViewById(R.id.album_edit);
            } else if (viewType == VIEW_TYPE_ALBUM_LIST) {
                albumCover1 = (CertainScaleImageView) itemView.findViewById(R.id.album_cover1);
                albumCover2 = (CertainScaleImageView) itemView.findViewById(R.id.album_cover2);
                albumCover3 = (CertainScaleImageView) itemView.findViewById(R.id.album_cover3);
                albumTitle1 = (TextView) itemView.findViewById(R.id.album_title1);
                albumTitle2 = (TextView) itemView.findViewById(R.id.album_title2);
                albumTitle3 = (TextView) itemView.findViewById(R.id.album_title3);
                albumRewardCount1 = (TextView) itemView.findViewById(R.id.album_reward_count1);
                albumRewardCount2 = (TextView) itemView.findViewById(R.id.album_reward_count2);
                albumRewardCount3 = (TextView) itemView.findViewById(R.id.album_reward_count3);
                albumShade1 = itemView.findViewById(R.id.album_shade1);
                albumShade2 = itemView.findViewById(R.id.album_shade2);
                albumShade3 = itemView.findViewById(R.id.album_shade3);
                albumDelete1 = (ImageView) itemView.findViewById(R.id.album_delete1);
                albumDelete2 = (ImageView) itemView.findViewById(R.id.album_delete2);
                albumDelete3 = (ImageView) itemView.findViewById(R.id.album_delete3);
                albumLayout2 = (LinearLayout) itemView.findViewById(R.id.album_layout2);
                albumLayout3 = (LinearLayout) itemView.findViewById(R.id.album_layout3);
            } else if (viewType == VIEW_TYPE_VIDEO_TITLE) {
                videoEdit = (TextView) itemView.findViewById(R.id.video_edit);
            } else if (viewType == VIEW_TYPE_VIDEO_LIST) {
                videoCover1 = (CertainScaleImageView) itemView.findViewById(R.id.video_cover1);
                videoCover2 = (CertainScaleImageView) itemView.findViewById(R.id.video_cover2);
                videoTitle1 = (TextView) itemView.findViewById(R.id.video_title1);
                videoTitle2 = (TextView) itemView.findViewById(R.id.video_title2);
                videoViewCount1 = (TextView) itemView.findViewById(R.id.video_view_count1);
                videoViewCount2 = (TextView) itemView.findViewById(R.id.video_view_count2);
                videoLayout = (LinearLayout) itemView.findViewById(R.id.video_layout);
                videoShade1 = itemView.findViewById(R.id.video_shade1);
                videoShade2 = itemView.findViewById(R.id.video_shade2);
                videoDelete1 = (ImageView) itemView.findViewById(R.id.video_delete1);
                videoDelete2 = (ImageView) itemView.findViewById(R.id.video_delete2);
            } else if (viewType == VIEW_TYPE_REPLAY_TITLE) {
                replayEdit = (TextView) itemView.findViewById(R.id.replay_edit);
            } else if (viewType == VIEW_TYPE_REPLAY_LIST) {
                replayCover1 = (CertainScaleImageView) itemView.findViewById(R.id.replay_cover1);
                replayCover2 = (CertainScaleImageView) itemView.findViewById(R.id.replay_cover2);
                replayTitle1 = (TextView) itemView.findViewById(R.id.replay_title1);
                replayTitle2 = (TextView) itemView.findViewById(R.id.replay_title2);
                replayViewCount1 = (TextView) itemView.findViewById(R.id.replay_view_count1);
                replayViewCount2 = (TextView) itemView.findViewById(R.id.replay_view_count2);
                replayTime1 = (TextView) itemView.findViewById(R.id.replay_time1);
                replayTime2 = (TextView) itemView.findViewById(R.id.replay_time2);
                replayLayout = (LinearLayout) itemView.findViewById(R.id.replay_layout);
                replayShade1 = itemView.findViewById(R.id.replay_shade1);
                replayShade2 = itemView.findViewById(R.id.replay_shade2);
                replayDelete1 = (ImageView) itemView.findViewById(R.id.replay_delete1);
                replayDelete2 = (ImageView) itemView.findViewById(R.id.replay_delete2);
            } else if (viewType == VIEW_TYPE_PLAYLIST_LIST) {
                listCover1 = (CertainScaleImageView) itemView.findViewById(R.id.list_cover1);
                listCover2 = (CertainScaleImageView) itemView.findViewById(R.id.list_cover2);
                listTitle1 = (TextView) itemView.findViewById(R.id.list_title1);
                listTitle2 = (TextView) itemView.findViewById(R.id.list_title2);
                listCount1 = (TextView) itemView.findViewById(R.id.list_count1);
                listCount2 = (TextView) itemView.findViewById(R.id.list_count2);
                listLayout = (LinearLayout) itemView.findViewById(R.id.list_layout);
            }
        }
    }

    /**
     * 判断当前设备是不是有导航栏
     * @param context
     * @return true 有, false 没有
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts from the platform's config_showNavigationBar boolean, looked up by name in the
        // android package. getIdentifier returns 0 when that resource is absent, and hasNav then
        // stays false.
        Resources resources = context.getResources();
        boolean hasNav = false;
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        try {
            // Then reads the qemu.hw.mainkeys system property through reflection on
            // android.os.SystemProperties. "1" clears hasNav, "0" sets it, and any other value,
            // including an empty one, keeps the resource result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so Method.invoke ignores the receiver object passed as its first
            // argument.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {

        }
        // If any reflection step throws, the empty catch leaves hasNav exactly as read from
        // resources.
        return hasNav;
    }

    /**
     * Returns the platform navigation_bar_height dimension in pixels, or 0 when that resource does
     * not exist. It does not check whether a bar is shown, so bindItemView calls it only after
     * hasNavigationBar returns true.
     */
    public int getNavigationBarHeight() {
        int result = 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            result = resources.getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Packs one replay into a TrackDetail extra for ReplayActivity, combining stream fields with
     * the anchor's avatar and user id. position indexes replays as the list stands when the click
     * arrives.
     */
    private void openReplay(int position) {
        Intent replayIntent = new Intent(context, ReplayActivity.class);
        LiveRoomDetail.Stream stream = replays.get(position);
        // The replay is treated as horizontal when either field equals "1". Both fields must be
        // non-null.
        String horizontal = (stream.horizontal.equals("1") || stream.appHorizontal.equals("1")) ? "1" : "0";
        // The count passed on is the same attendance-plus-replays sum shown in the list, so a
        // non-numeric field throws here as well.
        int live = Integer.parseInt(stream.attendCount);
        int replay = Integer.parseInt(stream.replayCount);
        int viewCount = live + replay;
        // TrackDetail takes its values by position, so the argument order must follow its
        // constructor; swapping two arguments of the same type would still compile.
        TrackDetail trackDetail = new TrackDetail(stream.id, profile.getAnchor().getAvatar(),
                stream.replayUrl, stream.coverUrl, String.valueOf(profile.getAnchor().getUserId()),
                stream.nick, stream.roomId, stream.duration, stream.shareTitle, stream.shareUrl,
                horizontal, String.valueOf(viewCount), stream.shareContent, stream.weiboShareContent);
        replayIntent.putExtra("replayData", trackDetail);
        context.startActivity(replayIntent);
    }

    /**
     * Packs the video's fields plus the anchor avatar into a DeviceInfo extra for
     * VideoPlayActivity; as with TrackDetail, the argument order follows its constructor.
     */
    private void openVideo(int position) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        LiveRoomDetail.Ranking ranking = videos.get(position);
        intent.putExtra("videoData", new DeviceInfo(ranking.id, ranking.coverUrl, ranking.videoUrl, ranking.shareUrl,
                ranking.shareTitle, ranking.shareContent, ranking.weiboShareContent, profile.getAnchor().getAvatar()));
        context.startActivity(intent);
    }

    /**
     * Adds one to the number shown in a TextView, so the tile reflects the play without reloading
     * data. The text must parse as an int or NumberFormatException is thrown; for example, "41"
     * becomes "42".
     */
    private void incrementCount(TextView view) {
        int count = Integer.parseInt(view.getText().toString());
        count ++;
        view.setText(String.valueOf(count));
    }

    /**
     * The count increment and the player launch happen together, and only after the network check
     * passes; on type 2 that means only when the callback reports that the user accepted. A
     * network type other than 1 or 2 does nothing.
     */
    private void playVideo(final TextView view, final int position) {
        // network type 2 asks the user first, type 1 opens directly
        if (NetworkStateMonitor.getInstance().getNetworkType() == 2) {
            MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
                @Override
                public void onChoice(boolean using) {
                    if (using) {
                        incrementCount(view);
                        openVideo(position);
                    }
                }
            });
        } else if (NetworkStateMonitor.getInstance().getNetworkType() == 1) {
            incrementCount(view);
            openVideo(position);
        }
    }

    /**
     * Opens PlaylistDetailActivity with the playlist id under the same network gate as playVideo.
     * The id is read from playlists only when the activity is about to start.
     */
    private void openPlaylist(final int index) {
        if (NetworkStateMonitor.getInstance().getNetworkType() == 2) {
            MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
                @Override
                public void onChoice(boolean using) {
                    if (using) {
                        Intent intent = new Intent(context, PlaylistDetailActivity.class);
                        intent.putExtra("playlistId", playlists.get(index).id);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (NetworkStateMonitor.getInstance().getNetworkType() == 1) {
            Intent intent = new Intent(context, PlaylistDetailActivity.class);
            intent.putExtra("playlistId", playlists.get(index).id);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same network gate as playVideo and ends in openReplay.
     */
    private void playReplay(final TextView view, final int position) {
        if (NetworkStateMonitor.getInstance().getNetworkType() == 2) {
            MiaApplication.getInstance().confirmMobileDataPlayback(new MiaApplication.NetworkChoiceCallback() {
                @Override
                public void onChoice(boolean using) {
                    if (using) {
                        openReplay(position);
                    }
                }
            });
        } else if (NetworkStateMonitor.getInstance().getNetworkType() == 1) {
            openReplay(position);
        }
    }

    /**
     * Shows a two-button confirmation in which cancel only dismisses. Confirm dismisses first,
     * then requests deletion of the video at position, whose id is read when confirm is pressed.
     */
    private void confirmDeleteVideo(final int position) {
        new SweetAlertDialog(context).setTitleText("删除视频")
                .setContentText("确认要删除该视频?")
                .setCancelText("取消")
                .setConfirmText("确认")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // A successful delete posts its list change through runOnUiThread, which
                        // requires context to be an Activity; otherwise the cast throws
                        // ClassCastException.
                        LiveApi.deleteVideo(videos.get(position).id, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                ((Activity)context).runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Removes by the index captured at bind time, writes the
                                        // list back to profile, then recounts and rebinds every
                                        // row, because one removal can shift all later positions
                                        // or remove the whole section. editMode is left unchanged,
                                        // so any remaining video tiles keep their shades.
                                        videos.remove(position);
                                        profile.setVideos(videos);
                                        refreshCounts();
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String errorText) {
                                // A failure leaves the list untouched and forwards only the error
                                // text; the numeric code is not passed on.
                                if (errorListener != null) {
                                    errorListener.onError(errorText);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Same confirm-then-delete flow as confirmDeleteVideo, applied to replays. The full rebind
     * after success also moves the album section that follows the replays.
     */
    private void confirmDeleteReplay(final int position) {
        new SweetAlertDialog(context).setTitleText("删除回放")
                .setContentText("确认要删除该直播回放?")
                .setCancelText("取消")
                .setConfirmText("确认")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // A replay is identified by its id. As with videos, the list changes
                        // only after success, on the UI thread.
                        LiveApi.deleteReplay(replays.get(position).id, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                ((Activity)context).runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        replays.remove(position);
                                        profile.setReplays(replays);
                                        refreshCounts();
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String errorText) {
                                if (errorListener != null) {
                                    errorListener.onError(errorText);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Same flow again for albums, except that an album's id is read through getId().
     */
    private void confirmDeleteAlbum(final int position) {
        new SweetAlertDialog(context).setTitleText("删除专辑")
                .setContentText("确认要删除该专辑?")
                .setCancelText("取消")
                .setConfirmText("确认")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        LiveApi.deleteAlbum(albums.get(position).getId(), new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                ((Activity)context).runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Removing one album can drop a whole row: 4 albums take 1
                                        // + 2 rows and 3 albums take 1 + 1. That is why every row
                                        // is rebound rather than a single item.
                                        albums.remove(position);
                                        profile.setAlbums(albums);
                                        refreshCounts();
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String errorText) {
                                if (errorListener != null) {
                                    errorListener.onError(errorText);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Delete callback target; onError receives the errorText that LiveApi passes to onFailure.
     */
    public interface ErrorListener {
        public void onError(String errorText);
    }
}
