/*
 * Hosts the game: onCreate wires a GameHandler into l, scales the screen against the design size,
 * and sets up remote config, AdMob and Chartboost ads, in-app billing and Games sign-in. Touch,
 * key and dialog input become InputEvent messages that GameHandler passes to l, while the static
 * messageHandler takes numbered requests to show ads, hide the banner, open the input dialog,
 * submit scores or buy ad removal. HttpTask runs GET or POST requests on a worker thread and
 * returns the bytes through l.nt. Billing setup calls checkPurchases, which either shows the start
 * ad or queries the inventory that may switch ads off. messageHandler, resetState and the touch
 * handlers reach the activity through the static instance and handler fields, so they depend on
 * onCreate having run.
 */
package com.zenvetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.analytics.sdk.tracker.AnalyticsTracker;
import com.billing.util.BillingHelper;
import com.billing.util.BillingResult;
import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cocos2dx.lib.l;
import com.config.remote.ConfigLoader;
import com.cowboy.zenvetro2.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import org.net.http.HttpRequest;
import org.net.http.HttpResponse;

import java.util.LinkedList;

public class GameActivity extends Activity implements GestureDetector.OnGestureListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Takes params as method ("get" or "post"), URL, key as a decimal string and, for POST, the
	 * body; doInBackground fetches on a worker thread and onPostExecute passes url, key and the
	 * bytes to l.nt on the main thread.
	 */
	private final class HttpTask extends AsyncTask<String, Void, byte[]> {
		String url = null;
		int key = 0;
		@Override
		protected byte[] doInBackground(String... params) {
			HttpResponse response = null;
			byte[] body = null;
			String method = params[0];
			// url is kept on the task so onPostExecute can send it back; an invalid URL skips the
			// request, leaves key at 0 and yields a null result.
			url = params[1];
			if (URLUtil.isValidUrl(url)) {				
				// sendRequest passes String.valueOf of an int here, so the parse succeeds for
				// requests made through it.
				key = Integer.parseInt(params[2]);
				String postBody = null;
				if (method.equals("post")) {
					postBody = params[3];
				}
				try {
					if (method.equals("get")) {
						response = HttpRequest.connect(url)
								.header("Accept-Encoding", "gzip, deflate")
								.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
								.build().open().send().response();
					} else if (method.equals("post")) {
						response = HttpRequest.connect(url)
								.header("Accept-Encoding", "gzip, deflate")
								.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
								.build().open().data(new String[] {postBody}).send().response();
					}
				} catch (Exception ex) {
					// On any exception, a URL containing crossdomain.xml gets a fixed policy
					// document that allows every domain; any other URL gets an empty array, unlike
					// the null returned for an invalid URL.
					if (url.contains("crossdomain.xml")) {
						String defaultResp = "<?xml version=\"1.0\"?><!DOCTYPE cross-domain-policy SYSTEM \"http://www.macromedia.com/xml/dtds/cross-domain-policy.dtd\"><cross-domain-policy><allow-access-from domain=\"*\" /></cross-domain-policy>";
						return defaultResp.getBytes();
					} else {
						return new byte[0];// no network response
					}
				}
				body = response.bodyAsBytes();
			}
			return body;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Runs on the main thread; result is null for an invalid URL and empty for a failed
			// request.
			l.nt(url.getBytes(), key, result);
		}
	}

	/**
	 * Created in onCreate on the main thread and handles three message kinds: 1 is a tick that
	 * calls l.a, 2 carries an InputEvent whose fields go to l.m, and 3 calls l.w.
	 */
	public final class GameHandler extends Handler {

		/**
		 * delayScheduled keeps at most one zero-delay tick queued; flushPending records that a
		 * tick arrived while paused, and isPaused is set by onPause, onResume and resetState.
		 */
		private boolean delayScheduled = false;
		private boolean isPaused, flushPending;

		/**
		 * A delay of 0 or less queues a tick only if no zero-delay tick is pending, so repeated
		 * immediate requests collapse into one; a positive delay queues another message each time,
		 * e.g. two calls with 16 give two ticks.
		 */
		public final void scheduleTick(long delay) {
			if (delay <= 0) {
				if (!delayScheduled) {
					delayScheduled = true;
					sendMessageDelayed(obtainMessage(1), delay);
				}
			} else {
				sendMessageDelayed(obtainMessage(1), delay);
			}
		}

		/**
		 * Removes every queued tick (what 1) and clears both flags; input messages (what 2) stay
		 * queued.
		 */
		public final void cancelTicks() {
			removeMessages(1);
			delayScheduled = false;
			flushPending = false;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				    // While paused the tick is dropped and only flushPending is set;
				    // delayScheduled stays true, so zero-delay requests are ignored until
				    // cancelTicks runs or a tick is handled while not paused.
				    if (isPaused) {
				        flushPending = true;
				    } else {
					    // Cleared before l.a runs, so a zero-delay request made during or after it
					    // is queued again.
					    delayScheduled = false;
					    l.a();
					}
					break;
				case 2:
					// input events
					InputEvent input = (InputEvent) msg.obj;
					l.m(input.posX, input.posY, input.key, input.priority, input.sendMode);
					break;
				case 3:
					l.w();
					break;
			}
		}
	};

	/**
	 * Set in onCreate; the static messageHandler and resetState reach the activity and its handler
	 * only through these fields.
	 */
	public static GameActivity instance;
	public static GameHandler handler;
	public static GameView gameView;
	public static MenuView menuView;
	/**
	 * A value of 0 means no design size, and onCreate then uses a scale of 1 for that axis.
	 */
	public static float designDensity = 0, designWidth = 0, designHeight = 0;

	public static String filesDir;
	public static int sdkVersion;

	public static boolean autoStartBanner = false;
	public static boolean useBanner = false;
	public static boolean useGames = true;
	
	public static int adMode = 2;
	public static int tapRadius = 200, dragRadius = 200;
	public static int idleSeconds = 30;
	public static int minDelay = 200, repeatDelay = 300;

	/**
	 * paused mirrors handler.isPaused; onPause, onResume and resetState always set the two
	 * together.
	 */
	public static boolean paused = false;
	public static int pressedKey = 0;
	/**
	 * When true, message 1 re-posts itself every adRefreshSeconds * 1000 ms, e.g. 120 * 1000 =
	 * 120000 ms.
	 */
	private static boolean adRefreshEnabled = false;
	private static int adRefreshSeconds = 120;
	/**
	 * onCreate posts message 110 after bannerShowSeconds * 1000 = 30000 ms to hide the banner.
	 */
	private static int bannerShowSeconds = 30;

	/**
	 * Dispatches numbered requests; any what not listed falls to default and shows a mode-1 ad,
	 * the same as message 1. Each case reads instance, which onCreate sets.
	 */
	public static Handler messageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					instance.showAd(1, instance.configLoader.defaultAdType);
					if (adRefreshEnabled)
						messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1), adRefreshSeconds * 1000);
					break;
				case 100:
					//show banner
					if ((overlay != null) && (useBanner)) overlay.show();
					instance.showAd(1, instance.configLoader.defaultAdType);
					break;
				case 101:
					instance.showAd(2, instance.configLoader.exitAdType);
					break;
				case 102:
					if ((overlay != null) && (useBanner)) overlay.hide();
					break;
				case 110:
					//hide banner
					instance.bannerAd.setVisibility(android.view.View.INVISIBLE);
					break;
				case 201:
					instance.showInputDialog();
					break;
				case 202:
					resetState();
					break;
				case 203:
					// sync score
					if ((instance.apiClient != null) && (instance.apiClient.isConnected())) {
						// msg.arg1 carries the score; nothing is sent while the client is missing
						// or disconnected.
						Games.Leaderboards.submitScore(instance.apiClient, instance.getString(R.string.leaderboard_id), msg.arg1);
					}
					break;
				case 204:
					// leaderboard
					if ((instance.apiClient != null) && (instance.apiClient.isConnected())) {
						// msg.arg1 is used as the request code, so it comes back to
						// onActivityResult.
						instance.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(instance.apiClient, instance.getString(R.string.leaderboard_id)), msg.arg1);
					}
					break;
				case 500:
					// remove ads
					if (instance.adsEnabled) instance.purchaseProduct(instance.getString(R.string.remove_ads_product_id));
					break;
				default:
					instance.showAd(1, instance.configLoader.defaultAdType);
					break;
			}
		}
	};

	ConfigLoader configLoader;
	public FrameLayout rootLayout = null;
	AdView bannerAd;
	InterstitialAd interstitialAd;
	AlertDialog exitDialog;
	public static BannerOverlay overlay = null;
	private GestureDetector gestureDetector;
	private DisplayMetrics metrics = null;
	private LinkedList<String> tags = new LinkedList<String>();
	
	/**
	 * interstitialPending marks that closing the current interstitial or more-apps screen should
	 * open the exit dialog; backPressPending marks that back has been pressed once. A failed
	 * Chartboost load clears all three.
	 */
	boolean interstitialPending = false, moreAppsPending = false, backPressPending = false;
	private GoogleApiClient apiClient;
	/**
	 * Request code for sign-in resolution, matched in onActivityResult.
	 */
	private static int signInRequest = 9001;
	/**
	 * resolvingError blocks a second resolution while one runs; signInPrompt allows one automatic
	 * resolution, after which only signInInProgress being true allows another.
	 */
	private boolean resolvingError = false, signInPrompt = true, signInInProgress = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		AnalyticsTracker.init(this);

		filesDir = this.getFilesDir().getAbsolutePath();
		sdkVersion = Build.VERSION.SDK_INT;

		rootLayout = new FrameLayout(this);
		gestureDetector = new GestureDetector(getBaseContext(), this);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// handler is also kept in the static field used by resetState, onPause, onResume and the
		// touch handlers.
		l.m = handler = new GameHandler();
		l.ca = this;
		// Ratio of design size to real pixels per axis, e.g. designWidth 480 on a 1080-pixel-wide
		// screen gives 480 / 1080 ≈ 0.444.
		float scaleW = (designWidth == 0) ? 1f : (designWidth / metrics.widthPixels);
		float scaleH = (designHeight == 0) ? 1f : (designHeight / metrics.heightPixels);
		tags.add("xxx");
		l.i(getApplicationContext(), metrics.widthPixels, metrics.heightPixels, scaleW, scaleH, designDensity);

		configLoader = new ConfigLoader(getString(R.string.config_url), this);
		
		// The listener shows an interstitial as soon as it loads, so loadInterstitial leads
		// straight to display; closing it opens the exit dialog only during the back-key flow.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				interstitialAd.show();
			}
			
			public void onAdClosed() {
				if (interstitialPending == true) {
					showExitDialog();
				}
			}
		});

		Chartboost.startWithAppId(this, getString(R.string.cb_id), getString(R.string.cb_sign));
	    Chartboost.setDelegate(chartboostDelegate);
	    Chartboost.onCreate(this);
	    
		// If any step throws, the exception is ignored, billingReady stays false and
		// checkPurchases, with the start ad, is not called from here.
		try {
			billing = new BillingHelper(this, getString(R.string.iab_publish_key));
			billing.init();
			billing.startSetup(new BillingHelper.SetupListener() {
				public void onSetupFinished(boolean result) {			
					if (result) {
						billingReady = true;
					}
					// Runs whether or not setup succeeded, so either the start ad or the inventory
					// check follows.
					checkPurchases();
				}
			});
		} catch (Exception e) {
		}
		
		// The client connects in onStart and disconnects in onStop.
		if (useGames) {
			apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		}

		if (adRefreshEnabled)
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1), adRefreshSeconds * 1000);
		//hide banner
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(110), bannerShowSeconds * 1000);
	}

	/**
	 * Because the AdMob listener in onCreate shows the ad on load, a call here ends in display
	 * once an ad loads.
	 */
	private void loadInterstitial() {
		if (interstitialAd != null)
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("F0B0581BC1C3A09718411D98329D22B4").build());
	}

	/**
	 * mode 1 is subject to the adChance roll, other modes always proceed. adType picks the
	 * source: 1 Chartboost interstitial else AdMob, 2 AdMob only, 3 Chartboost by
	 * interstitialChance else AdMob, 4 Chartboost more-apps else AdMob. Does nothing once ads are
	 * removed.
	 */
	final void showAd(int mode, int adType) {
		if (adsEnabled == false)
			return;
		// Math.random() * 100 truncates to 0..99 and the ad is skipped when the roll exceeds
		// adChance, e.g. adChance 30 lets rolls 0 to 30 through, 31 in 100.
		if ((mode == 1) && (((int) (Math.random() * 100)) > configLoader.adChance))
			return;
		switch (adType) {
			case 1:
				//prefer chartboost
				if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
					Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
					return;
				} else {
					Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
				}
				loadInterstitial();
				break;
			case 2:
				//prefer admob
				loadInterstitial();
				break;
			case 3:
				// A roll above interstitialChance skips Chartboost and goes straight to AdMob; the
				// empty statement is that branch.
				if (((int) (Math.random() * 100)) > configLoader.interstitialChance)
					;
				else if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
					Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
					return;
				} else {
					Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
				}
				loadInterstitial();
				break;
			case 4:
				//prefer cb more apps
		        if (Chartboost.hasMoreApps(CBLocation.LOCATION_DEFAULT)) { 
		        	Chartboost.showMoreApps(CBLocation.LOCATION_DEFAULT); 
		        	return;
		        }
		        else {
		        	Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);
		        }
		        loadInterstitial();
				break;
			default:
				break;
		}
	}

	/**
	 * mode 0 adds a GameView and any other value a MenuView; the banner is added after it, so the
	 * FrameLayout draws the banner on top.
	 */
	public final void setupLayout(int mode) {
		if (mode == 0) {
            gameView = new GameView(this);
			rootLayout.addView(gameView);
		} else {
            menuView = new MenuView(this);
            rootLayout.addView(menuView);
		}

		setContentView(rootLayout);

		//setup banner
		bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.SMART_BANNER);
		bannerAd.setAdUnitId(getString(R.string.banner_id));
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		bannerAd.loadAd(new AdRequest.Builder().addTestDevice("F0B0581BC1C3A09718411D98329D22B4").build());
		rootLayout.addView(bannerAd, layout);
		bannerAd.setAdListener(new AdListener() {
			public final void onAdLoaded() {
				bannerAd.setVisibility(android.view.View.VISIBLE);
			}
		});

		// overlay gets the GameHandler and metrics, and is shown at once only when autoStartBanner
		// is also set.
		if (useBanner)
			overlay = new BannerOverlay(this, rootLayout, handler, metrics);
	
		if (useBanner && autoStartBanner) {
			overlay.show();
		}
	}

	/**
	 * More calls showAd(2, 4) and leaves interstitialPending set, so closing the more-apps or
	 * interstitial screen opens this dialog again.
	 */
	void showExitDialog() {
		exitDialog = new AlertDialog.Builder(this)
            .setMessage("Are you sure to exit this game?")
            .setPositiveButton("More", new DialogInterface.OnClickListener()	{						
            	public void onClick(DialogInterface dialog, int id) {
            		showAd(2, 4);
            	}
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing both lets the next back press start the exit flow again.
					backPressPending = interstitialPending = false;
				}
			})
            .setNeutralButton("Yes", new DialogInterface.OnClickListener() {			 
            	public void onClick(DialogInterface dialog, int id) {
            		exitGame();
            	}
            }).create();
		exitDialog.show();
	}

	void exitGame() {
		// finish only schedules teardown, so l.o runs while the activity is still alive.
		finish();
		l.o();
	}

	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart(this);
		// Caching is requested only for what Chartboost does not yet hold.
		if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
		} else {
			Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
		}
		if (Chartboost.hasMoreApps(CBLocation.LOCATION_DEFAULT)) {
		} else {
			Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);
		}
		if (apiClient != null)
			apiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(this);
		if (apiClient != null)
			apiClient.disconnect();
	}

	protected void onPause() {
		super.onPause();
		// While paused, ticks only set flushPending; input messages are still passed to l.
		paused = handler.isPaused = true;
		l.h();
		if (bannerAd != null)
			bannerAd.pause();
		AnalyticsTracker.onPause(this);
  	   	Chartboost.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		paused = handler.isPaused = false;
		l.j();
		if (bannerAd != null)
			bannerAd.resume();
		AnalyticsTracker.onResume(this);
		Chartboost.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (bannerAd != null)
			bannerAd.destroy();
		Chartboost.onDestroy(this);
	}

	/**
	 * Resets InputEvent's debounce state as well, so the next press is sent at once and a release
	 * is allowed even without a press.
	 */
	public static void resetState() {
		pressedKey = 0;
		paused = handler.isPaused = false;
		InputEvent.lastSentTime = 0;
		InputEvent.pendingSend = true;
	}

	@Override
	public void onBackPressed() {
	    // Chartboost gets the back press first; default handling runs only when it does not
	    // consume it.
	    if (!Chartboost.onBackPressed())
	        super.onBackPressed();
	}
	
	/**
	 * Only failures and closes act: a failed load clears the back-key flags so the next back press
	 * starts over, and a close during the back-key flow opens the exit dialog, like the AdMob
	 * listener in onCreate.
	 */
	private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
	    @Override
	    public void didCacheInterstitial(String location) {
	    }
	    
	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	    	interstitialPending = moreAppsPending = backPressPending = false;
	    }

	    @Override
	    public void didDismissInterstitial(String location) {
	    }
	    
	    @Override
	    public void didCloseInterstitial(String location) {
	    	if (interstitialPending == true) {
				showExitDialog();
			}
	    }
	    
	    @Override
	    public void didDisplayInterstitial(String location) {
	    }
	    
	    @Override
	    public void didCacheMoreApps(String location) {
	    }
	    
	    @Override
	    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
	    	interstitialPending = moreAppsPending = backPressPending = false;
	    }

	    @Override
	    public void didDismissMoreApps(String location) {
	    }
	    
	    @Override
	    public void didCloseMoreApps(String location) {
	    	if (interstitialPending == true) {
				showExitDialog();
			}
	    }
	    
	    @Override
	    public void didDisplayMoreApps(String location) {
	    }

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows the exit ad, or the exit dialog once ads are removed, and marks
		// which close callback should open the exit dialog. The next press only clears
		// backPressPending. The back key is consumed here either way.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!backPressPending) {
				backPressPending = true;
				if (adsEnabled) showAd(2, configLoader.exitAdType);
				else showExitDialog();
				//back press first
				switch (configLoader.exitAdType) {
					// Types 1, 2 and 4 set interstitialPending, which the interstitial and more-apps
					// close callbacks check.
					case 1:
					case 2:
					case 4:
						interstitialPending = true;
						break;
					default:
						break;
				}
			} else {
				backPressPending = false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// A visible overlay sees the touch first; when it reports handling it, the event goes to
		// default Activity handling and not to the game.
		if ((overlay != null) && (overlay.visible == true)) {
			if (overlay.handleTouch(e)) {
				return super.onTouchEvent(e);
			}
		}
		// ACTION_MASK strips the pointer index so extra fingers match these cases; the first
		// finger's ACTION_DOWN takes the default branch and reaches onDown through the gesture
		// detector, as moves reach onScroll.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				return onDown(e);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// The pointer index sits above ACTION_POINTER_INDEX_SHIFT and is 0 for ACTION_UP,
				// e.g. a second pointer lifting gives action 0x0106, index 1.
				final int releaseArrayIndex = e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pX = (int) e.getX(releaseArrayIndex);
				final int pY = (int) e.getY(releaseArrayIndex);
				// release
				(new InputEvent(pX, pY, pressedKey, 0, 1)).dispatch(handler);
				break;
			default:
				return gestureDetector.onTouchEvent(e);
		}
		return true;
	}

	/**
	 * Called by the gesture detector for the first finger and from onTouchEvent for later ones;
	 * the press passes through InputEvent's debounce, so one within debounceMs of the last sent
	 * press is dropped.
	 */
	public boolean onDown(MotionEvent e) {
		final int tapArrayIndex = e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pX = (int) e.getX(tapArrayIndex);
		final int pY = (int) e.getY(tapArrayIndex);
		// press
		(new InputEvent(pX, pY, pressedKey, 0, 0)).dispatch(handler);
		return false;
	}

	/**
	 * e2 is the current move event, so the position sent is where the finger is now, not where the
	 * scroll began (e1).
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// move
		(new InputEvent((int) e2.getX(), (int) e2.getY(), 0, 0, 2)).dispatch(handler);
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right after a suspension.
		apiClient.connect();//auto connect
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// If resolveConnectionFailure returns false, resolvingError is cleared at once so a later
		// failure can be handled when signInInProgress allows it.
		if (resolvingError == false) {
			if ((signInInProgress == true) || (signInPrompt == true)) {
				signInPrompt = false;
				signInInProgress = false;
				resolvingError = true;
				if (!BaseGameUtils.resolveConnectionFailure(this, apiClient, result, signInRequest, "There was an issue with sign-in, please try again later.")) {
					resolvingError = false;
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A sign-in result clears the resolution flags and reconnects on success; each result is
		// then offered to billing, and super.onActivityResult runs only when billing is ready and
		// does not handle it.
		if (requestCode == signInRequest) {
			signInInProgress = false;
			resolvingError = false;
			if (resultCode == RESULT_OK) {
				apiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.sign_in_failed);
			}
		}

		try {
			if ((billingReady) && (billing != null)) {
				// pass on the activity result to the helper for handling
				if (!billing.handleActivityResult(requestCode, resultCode, intent)) {
					// not handled, so handle it ourselves
					super.onActivityResult(requestCode, resultCode, intent);
				}
			}
		} catch (Exception e) {
		}
	}

	public final void sendRequest(int method, String url, int currentKey, String postData) {
		// Any URL containing "ads" is dropped and no result is delivered, e.g. a path such as
		// /uploads/ matches.
		if (url.contains("ads")) return;
		// method 0 sends GET and 1 sends POST. Other values send nothing. postData goes along with
		// GET too but is not read there.
		if (method == 0) {
			new HttpTask().execute("get", url, String.valueOf(currentKey), postData);
		} else if (method == 1) {
			new HttpTask().execute("post", url, String.valueOf(currentKey), postData);
		}
	}
	
	/**
	 * OK replays each typed character as a priority press and release; Clear queues 49
	 * press/release pairs with key 0. Priority 1 bypasses InputEvent's debounce, so none are
	 * dropped.
	 */
	public final void showInputDialog() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		new AlertDialog.Builder(this)
		.setTitle("INPUT").setIcon(android.R.drawable.ic_dialog_info).setView(input)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            String text = input.getText().toString();
		            for (int i=0; i<text.length(); i++) {
		            	char ch = text.charAt(i);
		            	(new InputEvent(0, 0, ch, 1, 0)).dispatchDelayed(handler);
		            	(new InputEvent(0, 0, ch, 1, 1)).dispatchDelayed(handler);
		            }
		        }
		    })
		    .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	for (int i=1; i< 50; ++i) {
		            	(new InputEvent(0, 0, 0, 1, 0)).dispatchDelayed(handler);
		            	(new InputEvent(0, 0, 0, 1, 1)).dispatchDelayed(handler);
		            }
		        }
		    })
		    .setNegativeButton("CANCEL", null)
		    .show();
	}

	BillingHelper billing = null;
	/**
	 * billing stays null if construction throws. adsEnabled starts true and is cleared by a
	 * successful remove-ads purchase or an inventory holding it.
	 */
	boolean billingReady = false, adsEnabled = true;

	// query product inventory once billing is ready, otherwise show an ad
	void checkPurchases() {
		if (!billingReady) {
			// Mode 0 skips the adChance roll, so the start ad is attempted whenever ads are
			// enabled.
			showAd(0, configLoader.startAdType);
		} else {
			try {
				// No start ad is shown on this path; the listener may clear adsEnabled.
				billing.queryInventory(new RemoveAdsInventoryListener(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void purchaseProduct(final String productId) {
		// Only the remove-ads product changes state; exceptions from starting the flow are printed
		// and otherwise ignored.
		try {
			billing.launchPurchaseFlow(this, productId, new BillingHelper.PurchaseListener() {
				public void onPurchaseFinished(BillingResult result) {
					if ((billing != null) && !result.isFailure()) {
						if (getString(R.string.remove_ads_product_id).equals(productId)) {
							adsEnabled = false;
						}
					} else {
						Log.e("iab fail", result.getMessage());
					}
				}
			}, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
