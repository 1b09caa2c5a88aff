/*
 * A short-lived popup that builds, shows and dismisses itself, so creating one is enough to
 * display it for one second. It reuses the tutorial popup layout and sets fixed frame artwork. Its
 * title background is a bitmap passed through CojiConfig's flipImage with Direction.BOTH. It sizes
 * its window from the screen height in the same way as SaveResourceProgressDialog.
 */
package com.cyvetro.coji.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class ToastDialog extends Dialog {
	private final float POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO = 1.1f;
	private final float POPUP_TUTORIAL_BG_WIDTH = 1012;
	private final float POPUP_TUTORIAL_BG_HEIGHT = 852;
	private final float POPUP_DIM_AMOUNT = 0.5f;
	private final int DELAY_DISMISS = 1000;

	public ToastDialog(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_sequence_says_tutorial, null);
		setContentView(layout);
		ImageView imgTutorialFrame = (ImageView) layout.findViewById(R.id.img_tutorial_frame);
		imgTutorialFrame.setImageResource(R.drawable.tutorial_f5);
		ImageView imgTutorialTitle = (ImageView) layout.findViewById(R.id.img_tutorial_title);
		// The bitmap is decoded fresh on every construction and handed to the title view as its
		// background.
		imgTutorialTitle.setBackground(new BitmapDrawable(context.getResources(), CojiConfig.getInstance().flipImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ui_short_speech_big), CojiConfig.Direction.BOTH)));

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = (int) (CojiApplication.SCREEN_HEIGHT / POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO);
		lp.width = (int) (lp.height * (POPUP_TUTORIAL_BG_WIDTH / POPUP_TUTORIAL_BG_HEIGHT));
		lp.dimAmount = POPUP_DIM_AMOUNT;
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// show runs inside the constructor, so creating the dialog displays it immediately.
		show();

		// new Handler() binds to the Looper of the constructing thread, so the dialog must be
		// created on a thread that has one, normally the UI thread. The dismiss runs 1000 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, DELAY_DISMISS);
	}
}
