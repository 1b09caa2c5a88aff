/*
 * Shows a non-cancelable popup with five tappable slots and a close button, sized from the app's
 * stored screen height. The constructor inflates the layout, sizes the window to a fixed
 * background aspect ratio, scales the title area from that width, and registers the dialog itself
 * as click handler for all six views. onClick turns a slot tap into a zero-based index for the
 * listener set through setUploadDialogListener. Taps before a listener is set do nothing.
 */
package com.cyvetro.coji.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class UploadDialog extends Dialog implements View.OnClickListener{
	private UploadDialogListener uploadDialogListener;
	private final float POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO = 1.1f;		//screen_height / bg_height
	private final float POPUP_TUTORIAL_BG_WIDTH = 1012.0f, POPUP_TUTORIAL_BG_HEIGHT = 852.0f;
	private final float POPUP_TITLE_LAYOUT_WIDTH = 1256.0f, POPUP_TITLE_LAYOUT_HEIGHT = 340.0f;
	private final float POPUP_TITLE_LAYOUT_WIDTH_RATIO = 0.6f;		
	private final float POPUP_DIM_AMOUNT = 0.5f;
	private DimmableButton btnClose;
	private RelativeLayout layoutSlot1, layoutSlot2, layoutSlot3, layoutSlot4, layoutSlot5;


	public UploadDialog(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_command_center_upload, null);

		setContentView(layout);
		// The back key can't dismiss the dialog, so the close button is the way out offered here.
		setCancelable(false);

		Window dialogWindow = getWindow();
		// The window gets a fresh params object, so size, dim and gravity are all set below rather
		// than taken from defaults.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		//set dialog height based on screen height
		params.height = (int)(CojiApplication.SCREEN_HEIGHT / POPUP_TUTORIAL_DIALOG_HEIGHT_RATIO);

		//calculate width using the aspect ratio
		params.width = (int)(params.height * (POPUP_TUTORIAL_BG_WIDTH / POPUP_TUTORIAL_BG_HEIGHT));

		// Example: SCREEN_HEIGHT 1200 gives a height of 1090 (1200 / 1.1, truncated) and a width
		// of 1294 (1090 * 1012 / 852).
		params.dimAmount = POPUP_DIM_AMOUNT;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;		
		dialogWindow.setAttributes(params);
		// A transparent window background means only the inflated layout's own drawing is visible.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// dimAmount only takes effect while this flag is set.
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		//set dialog title
		RelativeLayout layoutDialogTitle = (RelativeLayout)layout.findViewById(R.id.layout_dialog_title);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutDialogTitle.getLayoutParams();
		// With a 1294 width, the title becomes 776 wide and 210 high (776 * 340 / 1256).
		layoutParams.width = (int)(params.width * POPUP_TITLE_LAYOUT_WIDTH_RATIO);
		layoutParams.height = (int)(layoutParams.width * (POPUP_TITLE_LAYOUT_HEIGHT / POPUP_TITLE_LAYOUT_WIDTH));
		layoutDialogTitle.setLayoutParams(layoutParams);

		btnClose = (DimmableButton) layout.findViewById(R.id.btn_close);
		layoutSlot1 = (RelativeLayout) layout.findViewById(R.id.layout_slot1);
		layoutSlot2 = (RelativeLayout) layout.findViewById(R.id.layout_slot2);
		layoutSlot3 = (RelativeLayout) layout.findViewById(R.id.layout_slot3);
		layoutSlot4 = (RelativeLayout) layout.findViewById(R.id.layout_slot4);
		layoutSlot5 = (RelativeLayout) layout.findViewById(R.id.layout_slot5);

		btnClose.setOnClickListener(this);
		layoutSlot1.setOnClickListener(this);
		layoutSlot2.setOnClickListener(this);
		layoutSlot3.setOnClickListener(this);
		layoutSlot4.setOnClickListener(this);
		layoutSlot5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Slots one to five map to indices 0 to 4; clicks on other views fall through to default.
		switch (v.getId()) {
		case R.id.layout_slot1:
			if(uploadDialogListener != null)
				uploadDialogListener.upload(0);
			break;
		case R.id.layout_slot2:
			if(uploadDialogListener != null)
				uploadDialogListener.upload(1);
			break;
		case R.id.layout_slot3:
			if(uploadDialogListener != null)
				uploadDialogListener.upload(2);
			break;
		case R.id.layout_slot4:
			if(uploadDialogListener != null)
				uploadDialogListener.upload(3);
			break;
		case R.id.layout_slot5:
			if(uploadDialogListener != null)
				uploadDialogListener.upload(4);
			break;
		case R.id.btn_close:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public void setUploadDialogListener(UploadDialogListener uploadDialogListener) {
        this.uploadDialogListener = uploadDialogListener;
    }
	
	/**
	 * slotNum is 0 to 4, one per slot layout.
	 */
	public interface UploadDialogListener {
		public void upload(int slotNum);
	}

}
