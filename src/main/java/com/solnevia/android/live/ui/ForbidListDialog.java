/*
 * Lists a room's blacklisted users, fetched with LiveApi.fetchRoomBlacklist each time the dialog
 * starts, and lets each row lift its entry by calling LiveApi.forbidUser for that user and room.
 * onCreate places the window and sets up the RecyclerView once. Network callbacks parse with Gson
 * and switch to the UI thread through the Activity before touching items, which the inner adapter
 * reads directly. An empty list swaps the RecyclerView for the empty-state text. The context
 * passed in must be an Activity, since both callbacks cast it to one.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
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

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.server.ForbidInfo;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ForbidListDialog extends Dialog {
    private Context context;
    private int roomId;
    private RecyclerView listView;
    private TextView emptyView;

    /**
     * Shared by the load callback, the removal callback and ForbidListAdapter; cleared and
     * refilled on each load.
     */
    private List<ForbidInfo.Item> items=new LinkedList<>();
    private ForbidListAdapter adapter;

    public ForbidListDialog(Context context,int roomId) {
        super(context, R.style.PopFromBottomDialog);
        this.context=context;
        this.roomId=roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forbid_list);

        Window window = getWindow();
        // In portrait the dialog is a full-width sheet at the bottom; in landscape it is pinned to
        // the right at full screen height.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.PopFromBottomAnimation);
            // Zero decor padding together with MATCH_PARENT width lets the sheet reach both screen
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            lp.y=0;
            window.setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = context.getResources().getDisplayMetrics().heightPixels;
            window.setAttributes(lp);
            window.setGravity(Gravity.RIGHT);
            // Fullscreen is only requested from KitKat upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        emptyView=(TextView)findViewById(R.id.no_forbid_wording);
        listView=(RecyclerView)findViewById(R.id.forbid_speak_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        adapter=new ForbidListAdapter();
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart fetches the list again and replaces the items with it.
        loadForbidList();
    }

    private void loadForbidList()
    {
        LiveApi.fetchRoomBlacklist(roomId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String json) {
                // Parsing happens in the callback before switching threads, so only the list
                // update runs on the UI thread.
                ForbidInfo forbidInfo=new Gson().fromJson(json,ForbidInfo.class);

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is changed on the UI thread, where the adapter reads it.
                        items.clear();
                        // A null parse result leaves items empty, which shows the empty text.
                        if(forbidInfo!=null){
                            items.addAll(forbidInfo.v.data);
                        }
                        // Only the non-empty branch notifies the adapter; an empty list is hidden
                        // instead.
                        if(items.size()==0){
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // On failure the items and visibility from the previous load stay as they are.
            @Override
            public void onFailure(int errorCode, String errorStr) {

            }
        });
    }

    private class ForbidListAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItemViewHolder((ForbidItemViewHolder)viewHolder,i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup,i);
        }

        public ForbidItemViewHolder createItemViewHolder(ViewGroup viewGroup,int viewType){
            View itemView= LayoutInflater.from(context).inflate(R.layout.item_forbid_speak,viewGroup,false);
            return new ForbidItemViewHolder(itemView);
        }

        public void bindItemViewHolder(final ForbidItemViewHolder itemViewHolder,final int position){
            // The icon is looked up by getAdapterPosition and the nickname by the bound position;
            // during a normal bind both name the same row.
            ImageLoader.getInstance().displayImage(items.get(itemViewHolder.getAdapterPosition()).userpic,itemViewHolder.iconView,AppConfig.avatarOptions);
            itemViewHolder.nickView.setText(items.get(position).nick);
            itemViewHolder.relieveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is resolved when tapped, not when bound, so after earlier removals
                    // the tap still targets the row the user sees.
                    final ForbidInfo.Item item = items.get(itemViewHolder.getAdapterPosition());
                    // The row's user and this dialog's room are sent; on failure the row stays in
                    // the list.
                    LiveApi.forbidUser(item.forbidUser, roomId, new LiveApi.Callback() {
                                @Override
                                public void onSuccess(String json) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                       @Override
                                        public void run() {
                                            // The tapped user is removed, wherever its row is now.
                                            items.remove(item);
                                            adapter.notifyDataSetChanged();
                                            // Removing the last user switches to the empty text
                                            // after the adapter has been told its count dropped.
                                            if (items.size() == 0) {
                                                listView.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                       }
                                    });
                                }

                                @Override
                                public void onFailure(int errorCode, String errorStr) {

                                }
                            });

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private class ForbidItemViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nickView;
        TextView relieveButton;

        public ForbidItemViewHolder(View itemView) {
            super(itemView);

            iconView=(ImageView)itemView.findViewById(R.id.forbid_user_icon);
            nickView=(TextView)itemView.findViewById(R.id.forbid_user_nick);
            relieveButton=(TextView)itemView.findViewById(R.id.forbid_relieve);
        }
    }
}
