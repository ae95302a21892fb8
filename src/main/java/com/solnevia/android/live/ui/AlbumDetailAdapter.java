/*
 * Drives a RecyclerView for one album: row 0 holds the cover, player controls, track list and
 * rewarders, then comes a comment-count row, one row per comment and, unless showAll is set, a
 * trailing load-more row. loadAlbumData unpacks a SessionData into fields, and getItemCount,
 * getItemViewType and bindItemViewHolder each derive the same row layout from comments and
 * showAll. The album row's holder stores the player views in adapter fields, so onPlayerEvent
 * needs that row created first and a listener whose PlayerService supplies the current track. The
 * nested MusicListAdapter highlights the track at playingIndex, which onPlayerEvent keeps in step
 * with playback.
 */
package com.solnevia.android.live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.model.ChannelInfo;
import com.solnevia.android.live.domain.model.ProfileCard;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.SessionData;
import com.solnevia.android.live.event.PlayerEvent;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.service.PlayerService;
import com.solnevia.android.live.ui.widget.LinearLayoutBaseAdapter;
import com.solnevia.android.live.ui.widget.LinearLayoutForListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter {
    /**
     * Row types 0 to 2 equal the positions of the first three rows, so getItemViewType can return
     * a position directly as its type.
     */
    public static final int TYPE_ALBUM=0;
    public static final int TYPE_COMMENT_HEADER=1;
    public static final int TYPE_COMMENT=2;
    /**
     * Integer.MAX_VALUE keeps the load-more type apart from the small type values that double as
     * positions.
     */
    public static final int TYPE_LOAD_MORE=Integer.MAX_VALUE;
    /**
     * The album row plus the comment-count row; getItemCount starts from this.
     */
    private static final int FIXED_ITEM_COUNT=2;

    private Context context;
    private SessionData albumDetail;
    private AlbumPlayerListener playerListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * When false a load-more row is appended after the comments. Changing it through setShowAll
     * does not notify the RecyclerView, so the caller must do that.
     */
    private boolean showAll=false;
    private MusicListAdapter musicAdapter;
    /**
     * Index of the playing track in musics, or -1 for none. MusicListAdapter compares each row
     * against it, and the album row checks the play toggle when it is not -1.
     */
    private int playingIndex=-1;
    /**
     * Formats millisecond counts as minutes and seconds by treating each count as a Date.
     */
    private SimpleDateFormat timeFormat=new SimpleDateFormat("mm:ss");

    private List<ChannelInfo> comments;
    private List<ProfileCard> musics;
    private ProfileInfo album;
    private String commentCount;

    /**
     * These player views belong to the album row and are assigned in
     * AlbumViewHolder.bindViewsByType; they stay null until that holder exists.
     */
    public ToggleButton playToggle;
    private SeekBar seekBar;
    public TextView progressView,durationView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is an AlbumViewHolder, since createItemViewHolder builds only that class.
        bindItemViewHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AlbumDetailAdapter(SessionData detail,Context c){
        albumDetail=detail;
        context=c;
        loadAlbumData();
    }

    /**
     * Only stores the index; the track list shows it once its adapter is notified, as
     * onPlayerEvent does.
     */
    public void setPlayingIndex(int i){
        playingIndex=i;
    }

    public void setShowAll(boolean show){
        showAll=show;
    }

    public boolean isShowAll(){
        return showAll;
    }

    /**
     * Replaces the data and builds a new MusicListAdapter, which the album row picks up on its
     * next bind. Nothing is redrawn here, so the caller has to notify the adapter.
     */
    public void setAlbumDetail(SessionData album){
        albumDetail=album;
        loadAlbumData();
    }

    /**
     * With a null detail every field keeps its earlier value; otherwise the songs, comments, album
     * and count all come from the same SessionData.
     */
    private void loadAlbumData(){
        if(albumDetail!=null) {
            musics = albumDetail.getSongs();
            comments = albumDetail.getComments();
            album = albumDetail.getAlbum();
            commentCount = albumDetail.getCommentCount();
            musicAdapter = new MusicListAdapter();
        }
    }

    public void setPlayerListener(AlbumPlayerListener l){
        playerListener=l;
    }

    /**
     * The listener is attached only when the album holder is created, so it must be set before
     * that row is first laid out.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener l){
        seekBarListener=l;
    }

    // the last row is a load-more row unless all comments are shown
    @Override
    public int getItemViewType(int position) {
        // Traced with three comments and showAll false: getItemCount is 6, positions 0, 1 and 2
        // return their own value (album, header, comment), 3 and 4 return TYPE_COMMENT and 5
        // returns TYPE_LOAD_MORE. With no comments the count is 2, so position 1 is the last row
        // and becomes TYPE_LOAD_MORE.
        int viewType=0;
        if(showAll){
            if(position>2){
                viewType=TYPE_COMMENT;
            }else{
                viewType=position;
            }
        }else{
            if(position==getItemCount()-1){
                viewType=TYPE_LOAD_MORE;
            }else{
                if(position<=2){
                    viewType=position;
                }else{
                    viewType=TYPE_COMMENT;
                }
            }
        }
        return viewType;
    }

    public AlbumViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view=null;
        switch (viewType){
            case TYPE_ALBUM:
                view= LayoutInflater.from(context).inflate(R.layout.digital_album_basic,viewGroup,false);
                break;
            case TYPE_COMMENT_HEADER:
                view= LayoutInflater.from(context).inflate(R.layout.digital_album_comment,viewGroup,false);
                break;
            case TYPE_COMMENT:
                view= LayoutInflater.from(context).inflate(R.layout.item_digital_album_comment,viewGroup,false);
                break;
            case TYPE_LOAD_MORE:
                view=LayoutInflater.from(context).inflate(R.layout.load_more,viewGroup,false);
                break;
            default:
                break;
        }
        return new AlbumViewHolder(view,viewType);
    }

    /**
     * Dispatch is on position, not on the holder's view type. This only works because positions 0
     * and 1 double as their own type values; the comment header is told by its holder's type, since
     * with no comments row 1 is the load-more row.
     */
    public void bindItemViewHolder(AlbumViewHolder viewHolder, int position) {
        if(albumDetail!=null){
            if(position==TYPE_ALBUM) {
                // The loaded cover also feeds the blurred backdrop, which is only computed when a
                // player listener is set.
                ImageLoader.getInstance().displayImage(album.getCoverUrl(), viewHolder.coverView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(playerListener!=null){
                            // downscale the cover before blurring it
                            Bitmap sourceBitmap=Bitmap.createScaledBitmap(loadedImage,loadedImage.getWidth()/10,loadedImage.getHeight()/10,false);
                            // Example: an 800 by 600 cover is blurred at 80 by 60, a hundredth of
                            // the pixels. The scaled copy is recycled only after the blurred
                            // result has been handed to the listener.
                            Bitmap bitmap= BlurUtil.blur(context, sourceBitmap, 20);
                            playerListener.onBlurredCover(bitmap);
                            sourceBitmap.recycle();
                        }
                    }
                });

                // Set on every bind of row 0, so a new musicAdapter from setAlbumDetail takes
                // effect here.
                viewHolder.musicListView.setAdapter(musicAdapter);
                viewHolder.musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The ListView position is the track's index in musics, the same index
                        // playingIndex uses.
                        if(playerListener!=null)
                            playerListener.onMusicSelected(position);
                    }
                });

                // The reward list and its count label are shown together, only when there is at
                // least one rewarder; each bind sets both states because holders are reused.
                if(album.getRewarders().size()==0){
                    viewHolder.rewardListView.setVisibility(View.GONE);
                    viewHolder.rewardCountView.setVisibility(View.GONE);
                }else{
                    viewHolder.rewardListView.setVisibility(View.VISIBLE);
                    viewHolder.rewardCountView.setVisibility(View.VISIBLE);
                    viewHolder.rewardListView.setAdapter(new RewardAdapter(context,album.getRewarders()));
                    viewHolder.rewardCountView.setText("已打赏:"+album.getRewardCount()+"人");
                }

                // This only ever checks the toggle; it is unchecked through onPlayerEvent.
                if(playingIndex!=-1){
                    playToggle.setChecked(true);
                }

            }else if(viewHolder.viewType==TYPE_COMMENT_HEADER){
                viewHolder.commentCountView.setText(commentCount);
            }else if(position>=TYPE_COMMENT&&(showAll||position<getItemCount()-1)){
                ChannelInfo commentInfo=comments.get(position- TYPE_COMMENT);
                ImageLoader.getInstance().displayImage(commentInfo.getRank().getAvatar(), viewHolder.commentUserIcon,AppConfig.avatarOptions);
                viewHolder.commentUserName.setText(commentInfo.getRank().getNickname());
                viewHolder.commentText.setText(commentInfo.getContent());
                // The comment's add time is a numeric timestamp string here. Anything that is
                // not a number throws NumberFormatException.
                viewHolder.commentTimeView.setText(StringUtils.formatRelativeTime(Long.parseLong(commentInfo.getAddTime())));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Examples: three comments give 2+3=5 rows, plus 1 for load-more when showAll is false; an
        // empty list gives 1 (album only) or 2 with load-more; null comments keep the header,
        // giving 2 or 3.
        int total=FIXED_ITEM_COUNT;
        if(comments!=null){
            if(comments.size()==0){
                total=1;
            }else{
                total+=comments.size();
            }
            if(!showAll){
                total+=1;
            }
        }else{
            if(!showAll){
                total+=1;
            }
        }
        return total;
    }

    /**
     * Requires that the album row has been created, since it writes to the player view fields, and
     * for OnStart that a player listener is set.
     */
    public void onPlayerEvent(PlayerEvent event){
        switch(event.getType()){
            case OnStart:
                playToggle.setChecked(true);
                int duration=playerListener.getPlayerService().getCurrentEntry().getTrack().getDuration();
                // The seek bar counts whole seconds: a 245000 ms track gives a max of 245.
                seekBar.setMax(duration/1000);
                durationView.setText(timeFormat.format(duration));
                // Storing the new index and notifying the track list re-colours the playing row.
                playingIndex=playerListener.getPlayerService().getCurrentIndex();
                musicAdapter.notifyDataSetChanged();
                break;
            case OnPause:
                playToggle.setChecked(false);
                break;
            case OnFinish:
                playToggle.setChecked(false);
                progressView.setText("00:00");
                durationView.setText("00:00");
                seekBar.setProgress(0);
                // Clearing the index leaves every track row gray with its duration hidden.
                playingIndex=-1;
                musicAdapter.notifyDataSetChanged();
                break;
            case OnProgress:
                // For progress events, getPosition carries the current position in ms and getDuration
                // carries the total duration in ms.
                int currentPosition=event.getPosition();
                progressView.setText(timeFormat.format(currentPosition));
                int totalDuration=event.getDuration();
                // Converts milliseconds to the bar's seconds scale: 61000 ms into a 245000 ms
                // track with max 245 gives 61000*245/245000 = 61. Multiplying before dividing
                // keeps the integer division from truncating to 0.
                seekBar.setProgress(currentPosition*seekBar.getMax()/totalDuration);
                break;
            default:
                break;
        }
    }

    /**
     * One holder class for all row types; only the fields for its own type are looked up, the rest
     * stay null.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView rewardView;
        public ListView musicListView;
        public LinearLayoutForListView rewardListView;
        public TextView rewardCountView,commentCountView;
        public ImageView commentUserIcon;
        public TextView commentUserName,commentText,commentTimeView;
        public int viewType;

        public AlbumViewHolder(View itemView,int type) {
            super(itemView);
            viewType=type;
            bindViewsByType(itemView,type);
        }

        public void bindViewsByType(View itemView,int type){
            switch (type){
                case AlbumDetailAdapter.TYPE_ALBUM:
                    coverView=(ImageView)itemView.findViewById(R.id.digital_album_cover);
                    rewardView=(TextView)itemView.findViewById(R.id.digital_album_reward);
                    // Row 0's player views go into the adapter's fields so onPlayerEvent can reach
                    // them outside binding.
                    playToggle=(ToggleButton)itemView.findViewById(R.id.album_play_toggle);
                    seekBar=(SeekBar)itemView.findViewById(R.id.album_play_seek_bar);
                    progressView=(TextView)itemView.findViewById(R.id.album_play_progress);
                    durationView=(TextView)itemView.findViewById(R.id.album_play_duration);
                    musicListView=(ListView)itemView.findViewById(R.id.album_music_list);
                    rewardCountView=(TextView)itemView.findViewById(R.id.reward_people_count);
                    rewardListView=(LinearLayoutForListView)itemView.findViewById(R.id.reward_people_list);

                    if(seekBarListener!=null){
                        seekBar.setOnSeekBarChangeListener(seekBarListener);
                    }
                    playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // isPressed filters out the setChecked calls made by onPlayerEvent and
                            // bindItemViewHolder, so only a user tap reaches onPlayCheckedChanged
                            // and playback state changes are not sent back to the player.
                            if(compoundButton.isPressed()){
                                if (playerListener != null) {
                                    playerListener.onPlayCheckedChanged(isChecked);
                                }
                            }
                        }
                    });
                    rewardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The album field is read when tapped, so it reflects the latest
                            // setAlbumDetail.
                            Intent gotoDonateIntent=new Intent(context,RewardAlbumActivity.class);
                            // The intent extra requires the album model to be Serializable or
                            // Parcelable.
                            gotoDonateIntent.putExtra("albumData",album);
                            context.startActivity(gotoDonateIntent);
                        }
                    });

                    break;
                case AlbumDetailAdapter.TYPE_COMMENT_HEADER:
                    commentCountView=(TextView)itemView.findViewById(R.id.comment_num);
                    break;
                case AlbumDetailAdapter.TYPE_COMMENT:
                    commentUserIcon=(ImageView)itemView.findViewById(R.id.comment_user_icon);
                    commentUserName=(TextView)itemView.findViewById(R.id.comment_user_name);
                    commentText=(TextView)itemView.findViewById(R.id.comment);
                    commentTimeView=(TextView)itemView.findViewById(R.id.comment_time);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks through which the adapter hands cover, track and toggle actions to its host, and
     * through which onPlayerEvent reads the playing track and index.
     */
    public interface AlbumPlayerListener{
        public void onPlayPrevious();
        public void onPlayCheckedChanged(boolean checked);
        public void onBlurredCover(Bitmap bitmap);
        public void onMusicSelected(int position);
        public void onPlayNext();
        public PlayerService getPlayerService();
    }

    /**
     * Supplies one avatar view per rewarder to the LinearLayoutForListView in the album row.
     */
    public class RewardAdapter extends LinearLayoutBaseAdapter{
        private List<Rank> rewardList;

        public RewardAdapter(Context context,List<Rank> rank) {
            super(context,rank);
            rewardList=rank;
        }

        @Override
        public View getView(int i) {
            // A fresh view is inflated for each index, with no parent and no reuse.
            View itemView=getLayoutInflater().inflate(R.layout.item_reward_people,null);
            ImageView icon=(ImageView)itemView.findViewById(R.id.reward_people_icon);
            ImageLoader.getInstance().displayImage(rewardList.get(i).getAvatar(),icon,AppConfig.avatarOptions);
            return itemView;
        }
    }

    public class MusicListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An album without a song list shows an empty track list.
            return musics!=null?musics.size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            MusicItemViews views=null;
            // Row views are looked up once and kept in the tag, so recycled rows skip
            // findViewById.
            if(v==null){
                v= LayoutInflater.from(context).inflate(R.layout.item_music_list,viewGroup,false);
                views=new MusicItemViews();
                views.numView=(TextView)v.findViewById(R.id.music_num);
                views.nameView=(TextView)v.findViewById(R.id.music_name);
                views.dividerView=v.findViewById(R.id.music_divider);
                views.durationView=(TextView)v.findViewById(R.id.music_duration);
                v.setTag(views);
            }else{
                views=(MusicItemViews)v.getTag();
            }

            // The last track has no divider; INVISIBLE keeps the row's height unchanged.
            if(position==getCount()-1){
                views.dividerView.setVisibility(View.INVISIBLE);
            }else{
                views.dividerView.setVisibility(View.VISIBLE);
            }

            // Numbers are shown 1-based while position stays 0-based.
            views.numView.setText(String.valueOf(position+1));
            views.nameView.setText(musics.get(position).getTitle());
            views.durationView.setText(timeFormat.format(musics.get(position).getDuration()));
            // Both branches set every property, since a recycled row may carry the other state;
            // only the playing track shows its duration.
            if(playingIndex==position){
                views.nameView.setTextColor(context.getResources().getColor(R.color.black));
                views.numView.setTextColor(context.getResources().getColor(R.color.black));
                views.durationView.setVisibility(View.VISIBLE);
            }else{
                views.nameView.setTextColor(context.getResources().getColor(R.color.gray));
                views.numView.setTextColor(context.getResources().getColor(R.color.gray));
                views.durationView.setVisibility(View.GONE);
            }

            return v;
        }

        private class MusicItemViews{
            public TextView nameView,numView,durationView;
            public View dividerView;
        }
    }

}
