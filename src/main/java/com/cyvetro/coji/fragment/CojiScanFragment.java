/*
 * Shows the robots found by a Bluetooth LE scan as swipeable pages and connects to the one the
 * user picks. onResume registers a receiver for finder broadcasts, clears the finder's list and
 * restarts a continuous scan, and each found or cleared broadcast rebuilds the pager from that
 * list. Picking a page calls selectedCoji, which locks the screen, connects and stops scanning.
 * The robot's ready callback hands it to CojiPlayer and, after a delay, switches to the main menu;
 * a disconnect unlocks the screen and scans again. The button, page and robot callbacks all share
 * selectedCojiIndex and connectionState.
 */
package com.cyvetro.coji.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.CojiApplication;
import com.cyvetro.coji.R;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.emoji.EmojiManager;
import com.cyvetro.coji.maze.MazeManager;
import com.cyvetro.coji.utils.CojiPagerAdapter;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.DimmableButton;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.MultiViewPager;
import com.cyvetro.coji.utils.SimpleAudioPlayer;
import com.cyvetro.coji.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class CojiScanFragment extends CojiRobotBaseFragment implements View.OnClickListener, CojiPageFragment.CojiPageFragmentListener{
	private MultiViewPager vpCojiSelection;
	private CojiPagerAdapter cojiPagerAdapter = null;
	private DimmableButton btnRefresh, btnHome, btnWatchVideo, btnGetCoji, btnCojiName, btnPrevious, btnNext;
	/**
	 * Index of the page on screen, which the arrow buttons step from. It is reset to 0 each time
	 * the adapter is rebuilt.
	 */
	private int selectedCojiIndex;
	private ViewGroup layoutLoading;
	private TextView txtLoading;
	
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Current step of the connect flow. setConnectionState acts only when the state changes, so
	 * setting the same state again does nothing.
	 */
	private int connectionState = CONNECTION_IDLE;
    private static final int CONNECTION_IDLE = 0;
    private static final int CONNECTION_SCANNING = 1;
    private static final int CONNECTION_SCAN_HOLD = 2;
    private static final int CONNECTION_CONNECTING = 3;
    private static final int CONNECTION_CONNECTED = 4;
    private Handler handler;
    /**
     * Start time used by goToMainMenu for its minimum hold. Only the SCAN_HOLD branch sets it;
     * while it is 0 the elapsed time is huge, so the hold delay clamps to 0.
     */
    private long connectTimestamp;

    /**
     * Request code passed with the prompt that asks the user to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private final String URL_WATCH_VIDEO = "";
    private final String URL_GET_COJI = "http://toymaker.example/coji";
    
    public CojiScanFragment(){
    	super(R.layout.fragment_coji_scan);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// With no parent container, no view is built and nothing below runs, including the
    	// Bluetooth setup.
    	if(container == null) {
        	return null;
        }
		handler = new Handler();
		
		EmojiManager.getInstance().Load(getActivity());
		MazeManager.getInstance().Load(getActivity());

		// The emoji animations load after half a second and the idle list after one second, so
		// that work is spread out after the two loads above. The handler was created here on the
		// UI thread, so these runnables run there too.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EmojiManager.getInstance().LoadEmojiAnim(getActivity());
			}
		}, DELAY_HALF_SECOND);

         handler.postDelayed(new Runnable() {
            @Override
             public void run() {
                 EmojiManager.getInstance().LoadIdleList(getActivity());
             }
        }, DELAY_ONE_SECOND);
    	
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        vpCojiSelection = (MultiViewPager)view.findViewById(R.id.vpCojiSelection);
		btnRefresh = (DimmableButton)view.findViewById(R.id.btn_refresh);
		btnHome = (DimmableButton)view.findViewById(R.id.btn_home);
		btnWatchVideo = (DimmableButton)view.findViewById(R.id.btn_watch_video);
		btnGetCoji = (DimmableButton)view.findViewById(R.id.btn_get_coji);
		btnCojiName = (DimmableButton)view.findViewById(R.id.btn_name);
		btnPrevious = (DimmableButton)view.findViewById(R.id.btn_arrow_left);
		btnNext = (DimmableButton)view.findViewById(R.id.btn_arrow_right);
		layoutLoading = (ViewGroup)view.findViewById(R.id.layout_loading);
		txtLoading = (TextView)view.findViewById(R.id.txt_loading);
		
		// set up listener
		btnRefresh.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnWatchVideo.setOnClickListener(this);
		btnGetCoji.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
	    vpCojiSelection.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageSelected(int pos) {
				// The arrows step from this index, and the name shown is this page's.
				selectedCojiIndex = pos;
				
				// getItem gives the page fragment at the new index, and the name button copies
				// that page's robot name.
				CojiPageFragment fragment = (CojiPageFragment)cojiPagerAdapter.getItem(selectedCojiIndex);
				btnCojiName.setText(fragment.getCojiName());
			}
		});
	    vpCojiSelection.setPageTransformer(true, new ZoomOutPageTransformer());
	    
	    // This runs during view creation, so the adapter and finder are set up before onResume
	    // checks the adapter and starts scanning.
	    initBluetooth();
		
        return view;
    }
	
	public void onClick(View v) {
		// play some sound
		SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
		
		switch(v.getId()) {
		case R.id.btn_arrow_left:
			// The guard avoids a modulo by zero when no robot is listed. Adding the count keeps
			// the left side non-negative, because Java's % keeps the sign. For example, with 3
			// pages at index 0: (0 - 1 + 3) % 3 = 2, so the arrow wraps to the last page.
			if(cojiPagerAdapter.getCount() > 0)
				vpCojiSelection.setCurrentItem((selectedCojiIndex - 1 + cojiPagerAdapter.getCount()) % cojiPagerAdapter.getCount());
			break;
		case R.id.btn_arrow_right:
			if(cojiPagerAdapter.getCount() > 0)
				vpCojiSelection.setCurrentItem((selectedCojiIndex + 1) % cojiPagerAdapter.getCount());
			break;
		case R.id.btn_watch_video:
			if(!URL_WATCH_VIDEO.isEmpty())
				openUrl(URL_WATCH_VIDEO);
			break;
		case R.id.btn_home:
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
			break;
		case R.id.btn_refresh:
				//clear the coji list and start new scan
				CojiRobotFinder.getInstance().clearFoundCOJIList();
				scanLeDevice(false);
				updateCojiList();
				scanLeDevice(true);
			break;
		case R.id.btn_get_coji:
			if(!URL_GET_COJI.isEmpty())
				openUrl(URL_GET_COJI);
			break;
		}
	}

	
	/**
	 * Hands the parsed URI to whatever app handles ACTION_VIEW for it.
	 */
	private void openUrl(String url) {
		Intent webPage = new Intent(Intent.ACTION_VIEW);
		webPage.setData(Uri.parse(url));
		startActivity(webPage);
	}
	
	/**
	 * Freezes the screen while connecting by turning off paging and four buttons; the arrows stay
	 * enabled. Only the SCANNING branch of setConnectionState turns these back on.
	 */
	private void lockScreen() {
		if(vpCojiSelection != null && vpCojiSelection.isPagingEnabled())
			vpCojiSelection.setPagingEnabled(false);
		
		btnHome.setEnabled(false);
		btnRefresh.setEnabled(false);
		btnGetCoji.setEnabled(false);
		btnWatchVideo.setEnabled(false);
	}

	/**
	 * This fragment is set as the robot's callback before connecting, so cojiDeviceReady and
	 * cojiDeviceDisconnected reach it.
	 */
	private void connectToCoji(final CojiRobot coji) {
		coji.setCallbackInterface(CojiScanFragment.this);
		coji.connect(getActivity());
		SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_send);
		Log.d("BLE", "try to connect selectedCojiRobot name = " + coji.getName());
	}
	
	/**
	 * A fresh adapter is built on every call instead of updating the old one, so the pages always
	 * match the finder's current list.
	 */
	private void updateCojiList() {
		List<Fragment> fragments= getFragments();

		cojiPagerAdapter = new CojiPagerAdapter(getChildFragmentManager(), fragments);
		vpCojiSelection.setAdapter(cojiPagerAdapter);
		// A new adapter shows page 0, so the selection follows it.
		selectedCojiIndex = 0;
		
		if(fragments.size() > 0) {
			CojiPageFragment fragment = (CojiPageFragment)fragments.get(0);
			btnCojiName.setText(fragment.getCojiName());
		} else {
			btnCojiName.setText("");
		}
	}
	
	/**
	 * Builds one page per robot, in the finder's order. Each page gets its list index, the screen
	 * size and the robot's name. The page index matches the robot's position in the finder's list,
	 * which is how selectedCoji finds the robot again; for example, the third robot found gets
	 * index 2.
	 */
	private List<Fragment> getFragments() {
		final int width = CojiApplication.SCREEN_WIDTH;
		final int height = CojiApplication.SCREEN_HEIGHT;
		
		List<Fragment> fList = new ArrayList<Fragment>();
		List<CojiPageFragment> fragmentList = new ArrayList<CojiPageFragment>();
		
		List<CojiRobot> robotList =  CojiRobotFinder.getInstance().getCojiFoundList();
		
		for(CojiRobot r: robotList) {
			Log.d("CojiRobot", "loop Coji found list item "+r.getName());
            // The size before the add is the index the new page is about to take.
            CojiPageFragment fragment = CojiPageFragment.newInstance(fragmentList.size(), width, height, r.getName() );
            fragment.setCojiPageFragmentListener(CojiScanFragment.this);
            fragmentList.add(fragment);
		}

        // The pages are copied into a List<Fragment> because that is the type CojiPagerAdapter
        // takes.
        for(Fragment fragment: fragmentList) {
        	fList.add(fragment);
        }

		return fList;
	}
	
	/* CojiPageFragment listener */
	public void selectedCoji(int position) {
		// The screen locks before the index is checked against the finder's current list, which
		// may have changed since the page was built.
		lockScreen();
		
		CojiRobot selectedCojiRobot = null;
		List<CojiRobot> cojiFoundList = CojiRobotFinder.getInstance().getCojiFoundList();
		// Only indices inside the current list lead to a connection attempt.
		if(cojiFoundList.size() > position && position >= 0) {
			selectedCojiRobot = cojiFoundList.get(position);
			
			if (selectedCojiRobot != null) {
				final CojiRobot connectCojiRobot = selectedCojiRobot;
				// Connecting, showing the loading overlay through the CONNECTING state and
				// stopping the scan all run together on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
			    	@Override
			        public void run() {
			    		connectToCoji(connectCojiRobot);
			    		setConnectionState(CONNECTION_CONNECTING);
						scanLeDevice(false);
			    	}
				});
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//begin listening and react to CojiRobotFinder broadcast messages
		getFragmentActivity().registerReceiver(mCojiFinderBroadcastReceiver, CojiRobotFinder.getCojiRobotFinderIntentFilter());
		
		// Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
		// fire an intent to display a dialog asking the user to grant permission to enable it.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() ) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
		
		//clear the coji list and start new scan
		CojiRobotFinder.getInstance().clearFoundCOJIList();
		scanLeDevice(false);
		updateCojiList();
		scanLeDevice(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//stop listening to CojiRobotFinder broadcast messages
		getFragmentActivity().unregisterReceiver(mCojiFinderBroadcastReceiver);
		// Scanning stops whenever the fragment leaves the foreground, and onResume starts it
		// again. The receiver registered in onResume is removed here, so the two calls stay
		// paired.
		scanLeDevice(false);
	}
	
	//Our BroadcastReceiver that handles messages from CojiRobotFinder
	private final BroadcastReceiver mCojiFinderBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // These action strings must match what CojiRobotFinder broadcasts under its intent
	        // filter. Both the found and the cleared actions rebuild the pages from the finder's
	        // list.
	        final String action = intent.getAction();
	        if ("com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIFound".equals(action)) {
	        	//a COJIFound event broadcast just means we found a COJI device with our scan,
	        	//it is not connected yet
	        	Bundle extras = intent.getExtras();
                // The device extra is used only for the log line; the pages are built from the
                // finder's list, not from this extra.
                BluetoothDevice bTooth = (BluetoothDevice) extras.get("BluetoothDevice");
                
                Log.d("BLE", "CojiScanFragment broadcast receiver found COJI: " + bTooth.getName());
                
                // Each rebuild sends the pager back to page 0, so a new robot moves the selection
                // back to the first page.
                updateCojiList();
	        } else if ("com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIListCleared".equals(action)) {
	        	updateCojiList();
	        }
	    }
	};
	
	/**
	 * Gives the finder the system's Bluetooth adapter and a context. getAdapter returns null on a
	 * device without Bluetooth, which is why onResume checks the adapter for null.
	 */
	private void initBluetooth() {
		//get the BluetoothManager service and then grab the BluetoothAdapter
		BluetoothManager manager = (BluetoothManager)getFragmentActivity().getSystemService(Context.BLUETOOTH_SERVICE); 
		mBluetoothAdapter = manager.getAdapter();
		
		//hand the ble adapter to the finder
		CojiRobotFinder.getInstance().setBluetoothAdapter(mBluetoothAdapter);
		
		//the CojiRobotFinder also gets a context to work with
		CojiRobotFinder.getInstance().setApplicationContext(getFragmentActivity());
	}
	
	/**
	 * Turns the finder's continuous scan on or off; found robots arrive as broadcasts, not as
	 * return values.
	 */
	private void scanLeDevice(final boolean enable) {
      	if (enable) {
      		Log.d("CojiScan", "Scan Le device start");
      		CojiRobotFinder.getInstance().scanForCOJIContinuous();
	    } else {
	    	Log.d("CojiScan", "Scan Le device stop");
	    	CojiRobotFinder.getInstance().stopScanForCOJIContinuous();
	    }
	}
	
	/**
	 * Applies the UI side effects of each state change once, because repeated states are filtered
	 * out by the comparison.
	 */
	private void setConnectionState(int state) {
		if(connectionState != state) {
			connectionState = state;
			
			switch(connectionState) {
            case CONNECTION_SCAN_HOLD:
                connectTimestamp = System.currentTimeMillis();
                break;
			case CONNECTION_SCANNING:
				// The robot was lost while connecting: undo lockScreen and scan again.
				layoutLoading.setVisibility(View.INVISIBLE);
				vpCojiSelection.setPagingEnabled(true);
				btnHome.setEnabled(true);
				btnRefresh.setEnabled(true);
				btnGetCoji.setEnabled(true);
				btnWatchVideo.setEnabled(true);
				scanLeDevice(true);
				break;
			// Shows the loading overlay with the connecting text. The change is posted to the UI
			// thread because it touches views.
			case CONNECTION_CONNECTING:
				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layoutLoading.setVisibility(View.VISIBLE);
						txtLoading.setText(getResources().getString(R.string.connect_loading));
					}
				});
				break;
			// Shows the connected text, plays the success sound, then schedules the switch to the
			// main menu.
			case CONNECTION_CONNECTED:
				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txtLoading.setText(getResources().getString(R.string.connect_connected));
						SimpleAudioPlayer.getInstance().playAudio(CojiConfig.app_sfx_connect_success);
					}
				});
				goToMainMenu();
				break;
			}
		}
	}
	
	/**
	 * Keeps the loading screen up for at least 1200 ms after connectTimestamp: delay = 1200 -
	 * elapsed, clamped to 0. For example, if the robot is ready 500 ms after the timestamp, delay
	 * is 700 and the menu switch comes at DELAY_ONE_SECOND + 700. Each runnable checks for the
	 * activity first, so nothing is posted if the fragment has been detached.
	 */
	private void goToMainMenu() {
        long connectDeltaTime = System.currentTimeMillis() - connectTimestamp;
        final long MIN_SCAN_HOLD_TIME = 1200;
        long delay = MIN_SCAN_HOLD_TIME - connectDeltaTime;
        if(delay < 0) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getFragmentActivity() != null) {
                	getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
                }
            }
        }, delay);
		// This runnable does the actual swap to the main menu after the hold plus one second.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                if (getFragmentActivity() != null) {
					getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
						}
					});
                }
			}
		}, DELAY_ONE_SECOND + delay);
	}

	/**
	 * Scanning stops and the callback is cleared, so later events from this robot no longer reach
	 * this fragment. CojiPlayer then holds the robot for the screens that follow.
	 */
	@Override
	public void cojiDeviceReady(CojiRobot coji) {
		scanLeDevice(false);
		coji.setCallbackInterface(null);
		
		CojiPlayer.getInstance().setPlayerCoji(coji);
    	
    	if (getFragmentActivity() != null) {
	    	getFragmentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The state change touches views, so it is posted to the UI thread, and only
					// while an activity is attached.
					setConnectionState(CONNECTION_CONNECTED);
				}
			});
    	}
	}

	@Override
	public void cojiDeviceDisconnected(CojiRobot coji) {
		// A drop while connecting moves the state to SCANNING, which unlocks the screen and
		// restarts the scan.
		setConnectionState(CONNECTION_SCANNING);
	}
}
