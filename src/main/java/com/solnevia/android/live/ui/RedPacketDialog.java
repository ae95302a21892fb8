/*
 * Shows a fixed title and description with an OK button that only dismisses the dialog.
 */
package com.solnevia.android.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnevia.android.live.R;

public class RedPacketDialog extends Dialog {
    private String title;
    private String description;
    /**
     * Created with the dialog. Its fields stay null until bindViews runs.
     */
    private RedPacketViews views = new RedPacketViews();

    public RedPacketDialog(Context context, String title, String description){
        super(context, R.style.PopFromBottomDialog);
        this.title = title;
        this.description = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_packet);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, after onCreate has set the layout. So the views are looked
        // up and the text is set again each time the dialog appears.
        bindViews();
        showContent();
    }

    private void bindViews(){
        views.titleView = (TextView)findViewById(R.id.title_textview);
        views.descriptionView = (TextView)findViewById(R.id.description_textview);
        views.okButton = (Button)findViewById(R.id.ok_button);
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showContent(){
        views.titleView.setText(title);
        views.descriptionView.setText(description);
    }

    /**
     * Groups the looked-up views so bindViews fills them and showContent reads them.
     */
    class RedPacketViews{
        public TextView titleView, descriptionView;
        public Button okButton;
    }
}
