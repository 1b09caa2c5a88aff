/*
 * Shows a non-cancelable, centered popup whose message and single square button depend on the PLAY
 * or SAVE type passed in. The constructor does all the setup: it inflates the layout, picks the
 * text and button, sizes the button and the window from CojiApplication.SCREEN_HEIGHT, and dims
 * the screen behind. Only the visible button can close the popup. For PLAY, the registered
 * listener's stopAnimation runs after dismissal.
 */
package com.cyvetro.coji.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;

public class CommandCenterDialog extends Dialog implements OnClickListener
{
	private final float POPUP_DIALOG_HEIGHT_RATIO = 1.5f;
	private final float POPUP_BUTTON_HEIGHT_RATIO = 8.0f;
	
	/**
	 * Background image size; their quotient keeps the window at the background's aspect ratio.
	 */
	private final float POPUP_BG_WIDTH = 836.0f;
	private final float POPUP_BG_HEIGHT = 686.0f;
	
	private final float POPUP_DIM_AMOUNT = 0.5f;
	
	public enum DIALOG_TYPE
	{
		PLAY, SAVE
	}
	
	private DIALOG_TYPE dialogType;
	private CommandCenterDialogListener commandCenterDialogListener;

	public CommandCenterDialog(Context context, DIALOG_TYPE type)
	{
		super(context);
		
		dialogType = type;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.popup_command_center, null);
		setContentView(layout);
		// With cancel disabled, the back key and touches outside do nothing, so a button click is
		// the only way out.
		setCancelable(false);
		
		TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
		DimmableButton btnPlay = (DimmableButton) layout.findViewById(R.id.btn_play);
		DimmableButton btnSave = (DimmableButton) layout.findViewById(R.id.btn_save);
		
		btnPlay.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		if(dialogType == DIALOG_TYPE.PLAY)
		{
			tvMessage.setText(context.getResources().getString(R.string.command_center_popup_message_playing));
			
			btnPlay.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.GONE);
			
			// Casting to LinearLayout.LayoutParams needs the button's parent in the layout to be a
			// LinearLayout. With a screen height of 1080, the button becomes 135 by 135.
			LinearLayout.LayoutParams play_params = (LinearLayout.LayoutParams) btnPlay.getLayoutParams();
			play_params.height = (int) (CojiApplication.SCREEN_HEIGHT /POPUP_BUTTON_HEIGHT_RATIO);
			play_params.width = play_params.height;
			btnPlay.setLayoutParams(play_params);
		}
		else
		{
			tvMessage.setText(context.getResources().getString(R.string.command_center_popup_message_saved));
			
			btnPlay.setVisibility(View.GONE);
			btnSave.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams save_params = (LinearLayout.LayoutParams) btnSave.getLayoutParams();
			save_params.height = (int) (CojiApplication.SCREEN_HEIGHT /POPUP_BUTTON_HEIGHT_RATIO);
			save_params.width = save_params.height;
			btnSave.setLayoutParams(save_params);
		}

		Window dialogWindow = CommandCenterDialog.this.getWindow();
		// With a screen height of 1080, the window is 720 high and 720 * 836 / 686, about 877,
		// wide.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		params.height = (int) (CojiApplication.SCREEN_HEIGHT / POPUP_DIALOG_HEIGHT_RATIO);
		params.width = (int) ((params.height) * (POPUP_BG_WIDTH / POPUP_BG_HEIGHT));
		params.dimAmount = POPUP_DIM_AMOUNT;	// 0.5
		params.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(params);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// dimAmount only takes effect with FLAG_DIM_BEHIND set. The transparent window background
		// means only the inflated layout is drawn.
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public DIALOG_TYPE getDialogType()
	{
		return dialogType;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_play:
				dismiss();
				// The listener is optional; without one, the play button only dismisses.
				if(commandCenterDialogListener != null)
				{
					commandCenterDialogListener.stopAnimation();
				}
				break;
			case R.id.btn_save:
				dismiss();
				break;
		}
	}
	
	public void setCommandCenterDialogListener(CommandCenterDialogListener commandCenterDialogListener)
	{
		this.commandCenterDialogListener = commandCenterDialogListener;
	}
	
	public interface CommandCenterDialogListener
	{
		public void stopAnimation();
	}

}
