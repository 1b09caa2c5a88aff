/*
 * A modal progress dialog that back and outside touches cannot cancel, so it stays until code
 * dismisses it. Callers push progress through setProgress.
 */
package com.cyvetro.coji.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class SaveResourceProgressDialog extends Dialog {

	private static int default_width = 1000;
	private static int default_height = 700;
	private final float POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO = 1.1f;
	private final float POPUP_TUTORIAL_BG_WIDTH = 1012;
	private final float POPUP_TUTORIAL_BG_HEIGHT = 852;
	private final float POPUP_DIM_AMOUNT = 0.5f;

	private ProgressBar pbSaveResource;
	
	public SaveResourceProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.popup_save_resource);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Height is the screen height / 1.1 and width keeps the 1012:852 background aspect. For an
		// 1100 px screen this gives height 1000 and width 1187.
		lp.height = (int) (CojiApplication.SCREEN_HEIGHT / POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO);
		lp.width = (int) (lp.height * (POPUP_TUTORIAL_BG_WIDTH / POPUP_TUTORIAL_BG_HEIGHT));
		lp.dimAmount = POPUP_DIM_AMOUNT;
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		dialogWindow.setAttributes(lp);
		// The transparent window background lets only the layout's own artwork show, with the area
		// behind dimmed by half.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		pbSaveResource = (ProgressBar) findViewById(R.id.pb_save_resource);
	}
	
	public void setProgress(int progress){
		// Skips the update if the layout has no view with that id.
		if(pbSaveResource!=null){
			pbSaveResource.setProgress(progress);
		}
	}
	
}
