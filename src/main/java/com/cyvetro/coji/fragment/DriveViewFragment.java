/*
 * Drives the player's robot from a floating on-screen joystick and lets a grid of icons make the
 * robot play a matching sound and image. Touches on a transparent SurfaceView go to CojiJoystick,
 * which writes movementVector on the UI thread. A background JoystickRunnable reads that vector
 * every 50 ms and sends it as a drive command. An icon tap stores its grid position in playIndex,
 * disables the buttons, sends the sound and then, after a delay, the image; sound-status callbacks
 * enable the buttons again. onResume registers the finder receiver and may start a scan, and
 * onPause undoes both and interrupts the drive thread.
 */
package com.cyvetro.coji.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.R;
import com.cyvetro.coji.joystick.CojiJoystick;
import com.cyvetro.coji.utils.CojiConfig;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.DriveAdapter;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.ImageUtils;
import com.cyvetro.coji.utils.Settings;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

import java.util.Timer;

public class DriveViewFragment extends CojiRobotBaseFragment implements
		View.OnClickListener, View.OnTouchListener,
		DriveAdapter.OnDriveIconClickedListener {
	private DimmableButton btnHome;
	private GridView gridViewDrive;

	protected SurfaceView touchArea;
	protected CojiJoystick cojiJoystick;
	protected Timer joystickTimer;

	protected Bitmap outerRingBitmap;
	protected Bitmap outerRingLeftBitmap;
	protected Bitmap outerRingRightBitmap;
	protected Bitmap leftBitmap;
	protected Bitmap rightBitmap;

	private RelativeLayout fakeJoystick;

	/**
	 * Read by the drive thread and written by onTouch on the UI thread, hence volatile. Its only
	 * assignment sets it true, on the first move event, so the drive loop relies on a zeroed
	 * movementVector to stop sending.
	 */
	protected volatile boolean moveMip;
	protected float[] movementVector;
	/**
	 * Only the drive thread writes this; it holds the vector as it is sent, after the steering
	 * flip for reverse.
	 */
	protected float[] sendVector;
	/**
	 * Tells onResume whether a drive thread is already live, so one started in onCreateView is not
	 * doubled.
	 */
	protected boolean isJoystickTimerRunning = false;
	private Thread driveThread;

	/**
	 * All five ids share one drawable; a subclass can assign others before onCreateView, where the
	 * bitmaps are loaded.
	 */
	protected int leftJoystickDrawableId = R.drawable.img_boxing_joystick_outer_ring;
	protected int rightJoystickDrawableId = R.drawable.img_boxing_joystick_outer_ring;
	protected int outerRingDrawableId = R.drawable.img_boxing_joystick_outer_ring;
	protected int outerRingLeftDrawableId = R.drawable.img_boxing_joystick_outer_ring;
	protected int outerRingRightDrawableId = R.drawable.img_boxing_joystick_outer_ring;

	private DriveAdapter driveAdapter;

	/**
	 * ICON_LIST, IMAGE_LIST and SOUND_LIST are parallel and indexed by the same grid position, so
	 * they must keep the same order and length. Tapping position 2, for example, shows
	 * IMAGE_LIST[2] and plays SOUND_LIST[2].
	 */
	private final Integer[] ICON_LIST = new Integer[] { R.drawable.icon_default,
			R.drawable.icon_1f60a, R.drawable.icon_1f608, R.drawable.icon_1f61b,
			R.drawable.icon_1f635, R.drawable.icon_1f3fb,
			R.drawable.icon_1f61a, R.drawable.icon_1f607,
			R.drawable.icon_1f60d };
	private final String[] IMAGE_LIST = new String[] { "img/d/1F61A.jpg",
			"img/d/1f60a.jpg", "img/d/1f608.jpg", "img/d/1f61b.jpg",
			"img/d/1f635.jpg", "img/d/1f44c-1f3fd_B.jpg", "img/d/1F61A.jpg",
			"img/d/1f607.jpg", "img/r/1f60d.jpg" };
	private final String[] SOUND_LIST = new String[] {
			"s/R_SFX_Coji_Smooch 1.wav", "s/R_Sfx_Giggle.wav",
			"s/R_SFX_Devil_Sneers 1.wav", "s/R_Sfx_Coji_blahhh 1 1.wav",
			"s/R_Sfx_Dizzy.wav", "s/R_SFX_Coji_Smirks 1.wav",
			"s/R_SFX_Coji_Smooch 1.wav", "s/R_Sfx_Angles_Sing 1.wav",
			"s/R_Sfx_Coji_Awe_Cute 1.wav" };

	/**
	 * Sent with every image and sound command; the image-status callback hands an id back as
	 * arbitraryImageId.
	 */
	private final int ArbitraryImageID = 102;
	private final int ArbitrarySoundID = 102;
	/**
	 * Set on the UI thread by an icon tap and read later when the posted runnables run.
	 */
	private int playIndex = 0;

	/**
	 * Built in onCreateView, so its posts run on the thread that created the view.
	 */
	private Handler handler;

	/**
	 * Fetched once per onCreateView and may be null; it only gates sending, while drive commands
	 * go to the finder's first connected robot.
	 */
	CojiRobot cojiRobot;

	/**
	 * Both vectors start at zero, so the drive loop skips sending until the stick moves.
	 */
	public DriveViewFragment() {
		super(R.layout.fragment_drive_view);
		movementVector = new float[] { 0.0f, 0.0f };
		sendVector = new float[] { 0.0f, 0.0f };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View superView = null;

		// With no container no view is built, and none of the fields below are set.
		if (container == null)
			return null;

		// Speed settings are loaded before the base class inflates the layout.
		CojiConfig.getInstance().loadSpeed(getFragmentActivity());

		superView = super.onCreateView(inflater, container, savedInstanceState);

		handler = new Handler();

		btnHome = (DimmableButton) superView.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);

		touchArea = (SurfaceView) superView
				.findViewById(R.id.view_id_touch_area);
		// Placed on top and translucent so the surface takes the touches while each event clears
		// it to transparent.
		touchArea.setZOrderOnTop(true);
		touchArea.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		touchArea.setOnTouchListener(this);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;

		// The five bitmaps are loaded uncached here and recycled in onDestroyView.
		outerRingBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),
				outerRingDrawableId);
		outerRingLeftBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),
				outerRingLeftDrawableId);
		outerRingRightBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),
				outerRingRightDrawableId);
		leftBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),
				leftJoystickDrawableId);
		rightBitmap = ImageUtils.createBitmapWithoutCache(getActivity(),
				rightJoystickDrawableId);

		fakeJoystick = (RelativeLayout) superView.findViewById(R.id.layoutfake);

		cojiJoystick = (CojiJoystick) superView.findViewById(R.id.layoutjoystick);
		// The real joystick stays hidden until the first touch; fakeJoystick stands in until then.
		cojiJoystick.UpdateView();
		cojiJoystick.setVisibility(View.INVISIBLE);

		gridViewDrive = (GridView) superView.findViewById(R.id.grid_view_drive);
		driveAdapter = new DriveAdapter(getActivity(), ICON_LIST);
		driveAdapter.setDriveIconClickedListener(this);
		gridViewDrive.setAdapter(driveAdapter);

		cojiRobot = CojiPlayer.getInstance().getPlayerCoji();
		if (cojiRobot != null) {
			// Registers this fragment for robot callbacks such as status reports and
			// disconnection.
			cojiRobot.setCallbackInterface(this);
		}

		// A new drive thread is started on each onCreateView; onPause ends it and onResume starts
		// another.
		driveThread = new Thread(new JoystickRunnable());
		driveThread.start();
		// Set here so the onResume that follows does not start a second thread.
		isJoystickTimerRunning = true;

		return superView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cleanup runs only while the fragment still has an activity.
		if (getFragmentActivity() != null) {
			outerRingBitmap.recycle();
			outerRingBitmap = null;
			outerRingLeftBitmap.recycle();
			outerRingLeftBitmap = null;
			outerRingRightBitmap.recycle();
			outerRingRightBitmap = null;
			leftBitmap.recycle();
			leftBitmap = null;
			rightBitmap.recycle();
			rightBitmap = null;

			if (joystickTimer != null) {
				joystickTimer.cancel();
				joystickTimer.purge();
				joystickTimer = null;
			}
			isJoystickTimerRunning = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Interrupting makes the drive loop's sleep throw, which ends the thread.
		if (joystickTimer != null) {
			joystickTimer.cancel();
			joystickTimer.purge();
			joystickTimer = null;
		}
		isJoystickTimerRunning = false;
		if (driveThread != null) {
			driveThread.interrupt();
		}

		pauseDriveViewFragment();
		// Pairs with the registerReceiver call in resumeDriveViewFragment.
		getFragmentActivity().unregisterReceiver(mCojiFinderBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		resumeDriveViewFragment();
		// Starts a new drive thread only after onPause has stopped the last one.
		if (!isJoystickTimerRunning) {
			isJoystickTimerRunning = true;
			driveThread = new Thread(new JoystickRunnable());
			driveThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			SimpleAudioPlayer.getInstance().playAudio(
					com.cyvetro.coji.data.CojiConfig.app_sfx_send);
			FragmentHelper.switchFragment(getFragmentActivity()
					.getSupportFragmentManager(), new MainMenuFragment(),
					R.id.view_id_content, false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			v.performClick();
			break;
		default:
			break;
		}

		// Nothing is drawn or tracked while the surface is still being created.
		if (!touchArea.getHolder().isCreating()) {
			Canvas canvas = touchArea.getHolder().lockCanvas();
			if (canvas != null) {
				canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			}

			if (v == touchArea) {
				// The masked action also catches second-finger down and up events.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {
					// Only the first finger claims the joystick; other fingers are ignored while
					// it is tracked.
					if (!cojiJoystick.IsTouchToTrack()) {
						fakeJoystick.setVisibility(View.INVISIBLE);
						cojiJoystick.setVisibility(View.VISIBLE);
						cojiJoystick.SetTouchToTrack(event, event
								.getPointerId(event.getActionIndex()));
						Point pt = new Point();
						pt.x = (int) event.getX(event.getActionIndex());
						pt.y = (int) event.getY(event.getActionIndex());

						// The joystick is re-centred where the finger lands, so it floats under
						// the touch.
						cojiJoystick.SetCenter(pt);
					}

				}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL: {
					// Only lifting the tracked finger releases the joystick.
					if (cojiJoystick.IsTouchToTrack(event, event
							.getPointerId(event.getActionIndex()))) {
						Point pt = new Point();
						pt.x = (int) event.getX(event.getActionIndex());
						pt.y = (int) event.getY(event.getActionIndex());

						cojiJoystick.SetCenter(pt);
						cojiJoystick.touchesEnded(event);
						cojiJoystick.SetTouchToTrack(null, -1);
						// Zeroing the vector makes the drive loop stop sending.
						movementVector[0] = 0.0f;
						movementVector[1] = 0.0f;
					}
				}
					break;

				case MotionEvent.ACTION_MOVE: {
					// The vector is read after each pointer's call, so the last pointer's call
					// decides the stored value.
					for (int i = 0; i < event.getPointerCount(); i++) {
						cojiJoystick.touchesMoved(event, i);
						movementVector[0] = cojiJoystick.getJoystickVectorX();
						movementVector[1] = cojiJoystick.getJoystickVectorY();
						moveMip = true;
					}
				}
					break;

				}
			}

			if (canvas != null) {
				touchArea.getHolder().unlockCanvasAndPost(canvas);
			}
		}
		return true;
	}

	/**
	 * Clears the found list and disconnects every connected robot before showing the scan screen.
	 */
	public void backToScanFragment() {
		CojiRobotFinder.getInstance().clearFoundCOJIList();
		for (CojiRobot robot : CojiRobotFinder.getInstance()
				.getmCojiRobotConnectedList()) {
			robot.disconnect();
		}
		FragmentActivity activity = getFragmentActivity();
		if (activity != null) {
			FragmentManager mgr = activity.getSupportFragmentManager();
			if (mgr != null) {
				FragmentHelper.switchFragment(getFragmentActivity()
						.getSupportFragmentManager(), new CojiScanFragment(),
						R.id.view_id_content, false);
			}
		}
	}

	private void toastMessage(final String msg) {
	}

	private void setButtonEnable(final boolean isEnable) {
		// Posted to the UI thread, so callers on any thread can use it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btnHome.setEnabled(isEnable);
				if (driveAdapter != null) {
					driveAdapter.setEnabled(isEnable);
				}
			}
		});
	}

	/**
	 * The sound goes out at once and the image after DELAY_POINT_TWO_SECOND.
	 */
	public void playAction() {
		SimpleAudioPlayer.getInstance().playAudio(
				com.cyvetro.coji.data.CojiConfig.app_sfx_send);

		handler.post(rPlaySound);
		handler.postDelayed(rPlayImage, DELAY_POINT_TWO_SECOND);
	}

	private final Runnable rPlayImage = new Runnable() {

		@Override
		public void run() {
			playImage();
		}
	};

	private final Runnable rPlaySound = new Runnable() {

		@Override
		public void run() {
			playSound();
		}
	};

	private void playImage() {
		if (cojiRobot != null) {
			cojiRobot.cojiShowImage(
					CojiCommandValues.kCojiShowImageDuration.kCojiDuration30
							.getValue(), 10, ArbitraryImageID,
					IMAGE_LIST[playIndex]);
		}
	}

	private void playSound() {
		if (cojiRobot != null) {
			// SOUND_LIST is indexed by playIndex, so the index must be inside the list.
			cojiRobot.cojiPlaySound(ArbitrarySoundID, SOUND_LIST[playIndex]);
		}
	}

	private void stopAnimationd() {
		if (cojiRobot != null) {
			cojiRobot.cojiStop(CojiCommandValues.STOP_ANIMATION);
		}
	}

	private void stopSound() {
		if (cojiRobot != null) {
			cojiRobot.cojiStop(CojiCommandValues.STOP_SOUND);
		}
	}

	@Override
	public void cojiDeviceDisconnected(CojiRobot coji) {
		Log.i("cojiDeviceDisconnected", "Coji disconnect: " + coji.getName());
		// Only the disconnect of the player's robot leaves this screen; other robots are just
		// logged.
		if (coji == cojiRobot) {
			backToScanFragment();
		}
	}

	@Override
	public void onDriveIconClicked(int position) {
		playIndex = position;
		// Buttons stay disabled until a sound status of 1 (finished), 2 (stopped) or 3 (failed)
		// re-enables them. Without a robot no status comes, so they stay enabled.
		if (cojiRobot != null) {
			setButtonEnable(false);
		}
		playAction();
	}

	/**
	 * Only sound status changes the buttons: finished, stopped or failed enables them, and
	 * finished also resets the icon background.
	 */
	@Override
	public void cojiDidReceiveSoundStatus(CojiRobot coji, byte status) {
		switch (status) {
		case CojiCommandValues.STATUS_STARTED:
			toastMessage("Sound started to play");
			break;
		case CojiCommandValues.STATUS_FINISHED:
			toastMessage("Sound finished");
			setButtonEnable(true);
			if (driveAdapter != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						driveAdapter.resetIconBackground();
					}
				});
			}
			break;
		case CojiCommandValues.STATUS_STOPPED:
			toastMessage("Sound stopped to play");
			setButtonEnable(true);
			break;
		case CojiCommandValues.STATUS_FAILED:
			toastMessage("Sound failed to play");
			setButtonEnable(true);
			break;
		}
	}

	/**
	 * Image status changes no state here; the buttons wait on sound status only.
	 */
	@Override
	public void cojiDidReceiveImageStatus(CojiRobot coji, byte status,
			byte arbitraryImageId) {
		switch (status) {
		case CojiCommandValues.STATUS_STARTED:
			toastMessage("Image started to show");
			break;
		case CojiCommandValues.STATUS_FINISHED:
			toastMessage("Image finished to show");
			break;
		case CojiCommandValues.STATUS_STOPPED:
			toastMessage("Image stopped to play");
			break;
		case CojiCommandValues.STATUS_FAILED:
			toastMessage("Image failed to show");
			break;
		}
	}

	class JoystickRunnable implements Runnable {
		@Override
		public void run() {
			// Sends nothing while the stick is at rest or released. Otherwise one drive vector
			// goes out about every 50 ms, until onPause interrupts the thread.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				// Example: a vector of (0.3, -0.5) has a negative y, so x becomes -0.3 and (-0.3,
				// -0.5) is sent.
				if (!moveMip
						|| (movementVector[0] == 0 && movementVector[1] == 0)) {
					continue;
				}

				if (cojiRobot == null) {
					continue;
				}

				{
					sendVector[0] = movementVector[0];
					sendVector[1] = movementVector[1];
					if (sendVector[1] < 0.0f) {
						// turn left and right when y-component is reversed
						sendVector[0] = sendVector[0] * -1;
					}
					// The command goes to the finder's first connected robot, which may differ
					// from cojiRobot.
					CojiRobot coji = CojiRobotFinder.getInstance()
							.firstConnectedCOJI();
					if (coji != null)
						coji.cojiDrive(sendVector);
				}
			}
		}
	}

	/**
	 * Stops the connected-broadcast scan and clears the found list.
	 */
	public void pauseDriveViewFragment() {
		CojiRobotFinder.getInstance().stopScanForConnectedBroadcastCOJI();

		CojiRobotFinder.getInstance().clearFoundCOJIList();
	}

	private void resumeDriveViewFragment() {
		getFragmentActivity().registerReceiver(mCojiFinderBroadcastReceiver,
				CojiRobotFinder.getCojiRobotFinderIntentFilter());

		// The auto-rescanning scan runs only on non-Amazon, high-end devices.
		if (!Settings.isAmazonDevice() && Settings.IS_HIGH_END_DEVICE) {
			CojiRobotFinder.getInstance().setAutoRescanConnectedBroadcast(true);
			CojiRobotFinder.getInstance().scanForConnectedBroadcastCOJI();
		}
	}

	/**
	 * The {@link android.content.BroadcastReceiver} for receiving the states
	 * from {@link CojiRobotFinder}.
	 */
	private final BroadcastReceiver mCojiFinderBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// The intent is handled through handler, on the thread that created it.
			handler.post(new Runnable() {

				@Override
				public void run() {
					final String action = intent.getAction();

					if ("com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_ConnectedBroadcastCOJIFound"
							.equals(action)) {
					}
				}
			});
		}
	};

}
