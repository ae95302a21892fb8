/*
 * Bottom-anchored dialog that offers two options, marks the caller's current choice in red and
 * reports a pick to the caller's Handler. A pick is sent as a message with what set to MSG_SEX and
 * arg1 set to 1 for the sex_dialog_man view or 2 for the sex_dialog_woman view. Every button,
 * cancel included, dismisses the dialog, and cancel sends nothing.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevia.android.live.R;

public class ChooseSexDialog extends Dialog{
	private Activity activity;
	/**
	 * Message code placed in what, so the receiving Handler can tell this dialog's result from its
	 * other messages.
	 */
	private static final int MSG_SEX = 0x21;
	private Handler handler = null;
	/**
	 * Current selection from the caller: 1 marks the first option red, 2 the second, and any other
	 * value such as 0 marks neither.
	 */
	private int sex = 0;
	public ChooseSexDialog(Activity activity, Handler handler, int sex) {
		super(activity, R.style.PopFromBottomDialog);
		this.activity = activity;
		this.handler = handler;
		this.sex = sex;
	}
	
	/**
	 * With this constructor the handler is null, so choosing an option only closes the dialog;
	 * callers must use the three-argument form to receive a choice.
	 */
	public ChooseSexDialog(Activity activity) {
		this(activity, null, 0);
	}
	
	private void configureWindow() {
		final Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);

		final WindowManager.LayoutParams layoutParams = window
				.getAttributes();

		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// With BOTTOM gravity the y offset counts up from the bottom edge, so this lifts the
		// full-width sheet 8 pixels off the screen edge.
		layoutParams.y = 8;
		
		window.setAttributes(layoutParams);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_sex_dialog);
		configureWindow();
		
		findViewById(R.id.sex_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseSexDialog.this.dismiss();
			}
		});

		final TextView tvMan = (TextView)findViewById(R.id.sex_dialog_man);
		final TextView tvWoman = (TextView)findViewById(R.id.sex_dialog_woman);

		if (this.sex == 1) {
			tvMan.setTextColor(Color.RED);
		} else if (this.sex == 2) {
			tvWoman.setTextColor(Color.RED);
		}

		tvMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MSG_SEX;
				msg.arg1 = 1;
				// The message is sent only when a handler was supplied, while the dialog closes
				// either way.
				if (handler != null) {
					handler.sendMessage(msg);
				}
				ChooseSexDialog.this.dismiss();
			}
		});
		
		tvWoman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MSG_SEX;
				msg.arg1 = 2;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				ChooseSexDialog.this.dismiss();
			}
		});

	}

}
