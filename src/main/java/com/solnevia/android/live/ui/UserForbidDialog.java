/*
 * Shows one user's avatar, nickname and bio with a button that sends LiveApi.forbidUser for that
 * user and the dialog's room. onCreate only sets the layout; each onStart binds the views, fills
 * in the avatar and nickname from the Rank, and fetches the bio with LiveApi.fetchBio, whose
 * result is posted back through the Activity-cast context. The close icon and a successful forbid
 * call both dismiss the dialog.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.server.UserSignInfo;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class UserForbidDialog extends Dialog{
    private Rank forbidUser;
    private Context context;
    private int roomId;
    /**
     * Holds the looked-up views; bindViews fills it again on every start.
     */
    private UserInfoViews views=new UserInfoViews();

    public UserForbidDialog(Context context,Rank forbidUser,int roomId){
        super(context, R.style.PopFromBottomDialog);
        this.forbidUser=forbidUser;
        this.context=context;
        this.roomId=roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forbid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding runs after onCreate's setContentView, and showUserInfo and loadSignature use the
        // views it fills, so this order is required.
        bindViews();
        showUserInfo();
        // The bio is fetched again on every start; a reply without data leaves the text as it was.
        loadSignature();
    }

    private void bindViews(){
        views.closeView=(ImageView)findViewById(R.id.close_imageview);
        views.iconView=(ImageView)findViewById(R.id.icon_imageview);
        views.nicknameView=(TextView)findViewById(R.id.nickname_textview);
        views.forbidButton=(Button)findViewById(R.id.forbid_button);
        views.signView=(TextView) findViewById(R.id.user_sign_textview);

        views.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        views.forbidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle call is passed the room the dialog was opened in. The dialog closes
                // only on success, and a failure leaves it open with no message.
                LiveApi.forbidUser(forbidUser.getUserId(), roomId, new LiveApi.Callback() {
                    @Override
                    public void onSuccess(String json) {
                        dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorStr) {

                    }
                });
            }
        });
    }

    private void loadSignature() {
        LiveApi.fetchBio(forbidUser.getUserId(), new LiveApi.Callback() {
            @Override
            public void onSuccess(String json) {
                // Gson returns null for empty JSON input; a reply without data shows no signature.
                final UserSignInfo userSignInfo=new Gson().fromJson(json,UserSignInfo.class);
                // The text is set through runOnUiThread, which is why context must be an Activity.
                if(userSignInfo!=null && userSignInfo.v.data!=null){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            views.signView.setText(userSignInfo.v.data.bio);
                        }
                    });
                }
            }

            // A failed fetch leaves the signature text as it was.
            @Override
            public void onFailure(int errorCode, String errorStr) {

            }
        });
    }

    private void showUserInfo() {
        loadIcon(forbidUser.getAvatar(),views.iconView);
        views.nicknameView.setText(forbidUser.getNickname());
    }

    /**
     * The avatar is drawn as a circle with a ring whose colour and width come from resources; the
     * default user icon stands in while loading, for an empty URL and on failure. Images are
     * cached in memory and on disk, and EXIF orientation is applied.
     */
    private void loadIcon(String iconUrl,final ImageView iconView) {
        int ringColor=getContext().getResources().getColor(R.color.ring_color);
        int borderWidth=getContext().getResources().getDimensionPixelSize(R.dimen.icon_ring_small);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_icon)
                .showImageForEmptyUri(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(ringColor,borderWidth))
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(iconUrl, iconView, options);
    }

    /**
     * Plain holder for the dialog's views, filled by bindViews.
     */
    class UserInfoViews
    {
        public ImageView closeView;
        public ImageView iconView;
        public TextView nicknameView;
        public Button forbidButton;
        public TextView signView;
    }

}
