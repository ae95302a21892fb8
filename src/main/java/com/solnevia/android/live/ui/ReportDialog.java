/*
 * Shows a bottom-popping dialog with a user's avatar, nickname and signature taken from a Rank,
 * and offers three actions: report, open the profile, or close. The Activity and Rank are fixed at
 * construction, and the caller sets a ReportListener that receives the report as type 1 plus a
 * text built from the user id. Views are looked up and filled in onStart, which runs after
 * onCreate has set the layout. Opening the profile starts AnchorProfileActivity from the stored
 * Activity, with the user id as an extra.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.model.Rank;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ReportDialog extends Dialog {

    public interface ReportListener {
        void onReport(int type, String content);
    }

    /**
     * Used to start the profile screen; it is the same object passed to the superclass as the
     * dialog's context.
     */
    private Activity activity;
    private Rank target;

    private View reportLayout;
    private View profileLayout;
    private ImageView iconView;
    private TextView nicknameView;
    private TextView signView;
    private ImageView closeView;

    private ReportListener listener;

    /**
     * Both arguments are stored without checks. target must be non-null, because bindViews
     * dereferences it each time the dialog starts.
     */
    public ReportDialog(Activity context, Rank target) {
        super(context, R.style.PopFromBottomDialog);

        activity = context;
        this.target = target;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so each time the dialog is shown the views are looked up again
        // and their texts and listeners are set again. The layout already exists at this point
        // because onCreate runs before onStart.
        bindViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void bindViews() {
        reportLayout = findViewById(R.id.report_layout);
        profileLayout = findViewById(R.id.profile_layout);
        iconView = (ImageView) findViewById(R.id.icon_imageview);
        nicknameView = (TextView) findViewById(R.id.nickname_textview);
        signView = (TextView) findViewById(R.id.sign_textview);
        closeView = (ImageView) findViewById(R.id.close_imageview);

        // The avatar URL comes from getAvatar, the nickname from getNickname and the sign line
        // from getSignature.
        loadAvatar(target.getAvatar(), iconView);
        nicknameView.setText(target.getNickname());
        signView.setText(target.getSignature());

        // If no listener is set, tapping report does nothing and the dialog stays open.
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!= null) {
                    // The anchor id is read from getUserId, the same value passed to the profile
                    // screen, so both actions identify the same anchor.
                    String reason = "举报主播，id=" + target.getUserId();
                    // The dialog is not dismissed here, so closing it after a report is left to
                    // the listener.
                    listener.onReport(1, reason);
                }
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnchorProfile();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Loads through the shared ImageLoader. The default user icon shows while loading, for an
     * empty URL and on failure. The bitmap is drawn as a circle with a ring whose colour and width
     * come from resources, EXIF orientation is respected, and results are cached in memory and on
     * disk.
     */
    private void loadAvatar(String url, ImageView imageView) {
        int ringColor = getContext().getResources().getColor(R.color.ring_color);
        int ringWidth = getContext().getResources().getDimensionPixelSize(R.dimen.icon_ring_small);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_icon)
                .showImageForEmptyUri(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(ringColor, ringWidth))
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    private void openAnchorProfile() {
        Intent intent = new Intent(activity, AnchorProfileActivity.class);
        intent.putExtra("anchorId", target.getUserId());

        // The dialog is not dismissed, so it is still showing when the profile activity opens.
        activity.startActivity(intent);
    }

}
