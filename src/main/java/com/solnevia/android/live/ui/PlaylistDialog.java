package com.solnevia.android.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.model.AlbumDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-height side panel listing album tracks; the row at currentIndex is highlighted.
 */
public class PlaylistDialog extends Dialog {
    private Context context;
    private Window window;
    private RecyclerView recyclerView;
    private AlbumDetail playlist;
    private int currentIndex;
    private OnPlaylistChosenListener listener;

    public interface OnPlaylistChosenListener{
        void onChosen(int index);
    }

    private class PlaylistViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ImageView coverView, chosenView;
        public TextView titleView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            coverView = (ImageView)itemView.findViewById(R.id.dialog_playlist_cover);
            titleView = (TextView)itemView.findViewById(R.id.dialog_playlist_title);
            chosenView = (ImageView)itemView.findViewById(R.id.dialog_playlist_chosen);
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PlaylistViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PlaylistViewHolder createHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_playlist, parent, false);
            return new PlaylistViewHolder(view);
        }

        public void bindHolder(final PlaylistViewHolder holder, final int position){
            // Both branches set all three properties because recycled holders keep the previous
            // row's styling.
            if (position == currentIndex){
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                holder.chosenView.setVisibility(View.VISIBLE);
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.playlist_chosen));
            } else{
                holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
                holder.chosenView.setVisibility(View.GONE);
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.black));
            }
            // Track fields genre and id feed the title and cover image respectively.
            holder.titleView.setText(playlist.getTracks().get(position).genre);
            ImageLoader.getInstance().displayImage(playlist.getTracks().get(position).id, holder.coverView, AppConfig.coverOptions);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-current row does nothing, and without a listener the
                    // highlight does not move either.
                    if (position != currentIndex){
                        if (listener != null){
                            listener.onChosen(position);
                            setCurrentIndex(position);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null playlist, null tracks or an empty list all show zero rows.
            return (playlist == null || playlist.getTracks() == null || playlist.getTracks().size() <= 0) ? 0 :
                    playlist.getTracks().size();
        }
    }

    public PlaylistDialog(Context context, AlbumDetail playlist, int currentIndex){
        super(context, R.style.PopFromBottomDialog);
        this.context = context;
        this.window = getWindow();
        this.playlist = playlist;
        this.currentIndex = currentIndex;
    }

    public void setOnPlaylistChosenListener(OnPlaylistChosenListener listener){
        this.listener = listener;
    }

    /**
     * Refreshes both old and new rows so only one stays highlighted; needs onCreate to have run,
     * since recyclerView is set there.
     */
    public void setCurrentIndex(int currentIndex){
        int lastIndex = this.currentIndex;
        this.currentIndex = currentIndex;
        recyclerView.getAdapter().notifyItemChanged(lastIndex);
        recyclerView.getAdapter().notifyItemChanged(this.currentIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playlist);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Height is the full display height, anchored to the right edge.
        lp.height = context.getResources().getDisplayMetrics().heightPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.RIGHT);
        // Fullscreen flag is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recyclerView = (RecyclerView)findViewById(R.id.dialog_playlist_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new PlaylistAdapter());
    }
}
