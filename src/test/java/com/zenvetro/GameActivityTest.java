/*
 * Drives GameActivity under Robolectric and checks what it does through the log lines written by
 * the engine, ad, billing and Games classes, read back through ShadowLog. Each test calls launch,
 * which builds the activity, idles the main looper and calls resetState. Messages, touches, key
 * presses and dialog clicks follow, and the looper is idled after each so posted work has run
 * before the next assertion. Background work, such as the config fetch and game HTTP requests, is
 * awaited by polling the logs. Static flags and the paid product outlive the activity, so they are
 * put back after every test.
 */
package com.zenvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.billing.util.BillingHelper;
import com.cowboy.zenvetro2.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	/**
	 * setup creates, starts and resumes the activity, and idle then runs the main-looper work that
	 * this posts.
	 */
	private void launch() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		idle();
		GameActivity.resetState();
	}

	/**
	 * Runs after every test and reads the activity field, which launch has always set by then.
	 */
	@After
	public void resetStatics() {
		GameActivity.useBanner = false;
		GameActivity.autoStartBanner = false;
		GameActivity.overlay = null;
		BillingHelper.setPaid(activity.getString(R.string.remove_ads_product_id), false);
	}

	private static void idle() {
		// Runs the main-looper tasks due now without moving the clock, so delayed tasks stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Moves the looper clock forward by ms, running delayed tasks as they fall due, such as
		// the 600 ms wait in the touch test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Only the messages, in logging order, of the lines logged under tag since the last
	 * ShadowLog.clear().
	 */
	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
		return out;
	}

	private static List<String> engine() {
		return logs("engine");
	}

	/** Waits for background work to log under tag a line starting with prefix. */
	private static String await(String tag, String prefix) throws InterruptedException {
		// Polls for up to 250 rounds of 20 ms each, about 5 s, before failing. Each round idles
		// first, so work that the background thread posts to the UI thread can run and log.
		for (int i = 0; i < 250; i++) {
			idle();
			// The first matching line wins, so the HTTP tests put the URL in the prefix to skip nt
			// lines from earlier requests.
			for (String msg : logs(tag)) if (msg.startsWith(prefix)) return msg;
			Thread.sleep(20);
		}
		throw new AssertionError("no " + tag + " " + prefix);
	}

	/**
	 * Idles after sending, so the handler has already run by the time the caller asserts.
	 */
	private static void send(int what, int arg1) {
		GameActivity.messageHandler.sendMessage(Message.obtain(GameActivity.messageHandler, what, arg1, 0));
		idle();
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Clicks a button of the most recently created dialog, after first failing if that dialog is
	 * not showing.
	 */
	private static void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The five loaded values, in field order.
	 */
	private int[] config() {
		return new int[] {activity.configLoader.defaultAdType, activity.configLoader.exitAdType, activity.configLoader.startAdType,
				activity.configLoader.adChance, activity.configLoader.interstitialChance};
	}

	// Start

	@Test
	public void startHandsEngineTheScreenAndTakesTheServedConfig() throws Exception {
		// Started before launch, so the config server is already up by the time the activity
		// exists.
		HttpServer server = Launcher.serveConfig();
		try {
			launch();
			int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
			// The engine's first call must be i, with the display's pixel size, scales of 1.0 and
			// a density of 0.0.
			assertEquals("i " + w + "x" + h + " scale 1.0 1.0 density 0.0", engine().get(0));
			await("ConfigLoader", "config loaded");
			// The values served from stubs/config.json replace all five starting values {1, 1, 2,
			// 30, 50}.
			assertArrayEquals(new int[] {3, 4, 1, 50, 70}, config());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void configKeepsStartingValuesWhenServerDoesNotAnswer() throws Exception {
		// No server is started, so the fetch fails and the catch in ConfigLoader keeps the
		// starting values.
		launch();
		await("ConfigLoader", "config kept");
		assertArrayEquals(new int[] {1, 1, 2, 30, 50}, config());
	}

	// Screen and overlay

	@Test
	public void setupLayoutShowsGameOrMenuUnderTheBanner() {
		// Set before launch, so the AdView sits above the game view as child 1; setupLayout(1)
		// then adds the menu on top as child 2.
		GameActivity.autoStartBanner = true;
		launch();
		assertTrue(activity.rootLayout.getChildAt(0) instanceof GameView);
		assertTrue(activity.rootLayout.getChildAt(1) instanceof AdView);
		activity.setupLayout(1);
		assertTrue(activity.rootLayout.getChildAt(2) instanceof MenuView);
		assertTrue(activity.rootLayout.getChildAt(2).isShown());
	}

	@Test
	public void visibleOverlayTakesTouchesInsideItsBand() {
		GameActivity.useBanner = true;
		launch();
		send(100, 0);
		// 5 px above the root's bottom lies inside the 50 dp band. A tap there reaches the engine
		// only as w, through BannerOverlay's message 3, while a tap at y=100 passes on as m.
		int bottom = activity.rootLayout.getHeight() - 5;
		ShadowLog.clear();
		tap(10, bottom);
		assertEquals(List.of("w"), engine());
		tap(10, 100);
		assertEquals("m 10 100 0 0 0", engine().get(1));
		// After messages 102 and 202, a down inside the band is expected to reach the engine as m
		// instead of being taken by the band.
		send(102, 0);
		send(202, 0);
		ShadowLog.clear();
		touch(MotionEvent.ACTION_DOWN, 10, bottom);
		assertEquals(List.of("m 10 " + bottom + " 0 0 0"), engine());
	}

	// Game loop and life cycle

	@Test
	public void ticksReachEngineOnlyWhileNotPaused() {
		launch();
		GameActivity.GameHandler handler = GameActivity.handler;
		// Clears the tick queued during launch, so the count below starts from none.
		handler.cancelTicks();
		ShadowLog.clear();
		handler.scheduleTick(0);
		// Two schedules give one a, so scheduling while a tick is queued adds no second one.
		handler.scheduleTick(0);
		idle();
		assertEquals(List.of("a"), engine());
		controller.pause();
		handler.cancelTicks();
		handler.scheduleTick(0);
		idle();
		// While paused, the engine hears h and the tick that runs is not passed on as a.
		assertEquals(List.of("a", "h"), engine());
		handler.scheduleTick(0);
		// A tick consumed while paused still counts as scheduled, so only cancelTicks lets
		// scheduleTick queue message 1 again.
		assertFalse(handler.hasMessages(1));
		handler.cancelTicks();
		handler.scheduleTick(0);
		assertTrue(handler.hasMessages(1));
		controller.resume();
		idle();
		// Resume logs j, and l.j cancels and reschedules, so the queued tick reaches the engine as
		// a.
		assertEquals(List.of("a", "h", "j", "a"), engine());
	}

	// Touch and reset

	@Test
	public void touchesAreDebouncedThrottledAndReset() {
		launch();
		ShadowLog.clear();
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_UP, 10, 20);
		// A down and an up at the same point give one m with sendMode 0. 600 ms later, a second m
		// with sendMode 1 follows.
		assertEquals(List.of("m 10 20 0 0 0"), engine());
		idleFor(600);
		assertEquals("m 10 20 0 0 1", engine().get(1));
		touch(MotionEvent.ACTION_DOWN, 30, 40);
		// A down this soon is dropped, so the count stays at 2.
		assertEquals(2, engine().size());
		send(202, 0);
		touch(MotionEvent.ACTION_UP, 30, 40);
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		touch(MotionEvent.ACTION_MOVE, 150, 160);
		// After message 202, the up goes out with mode 1, the next down with 0 and the move with
		// 2.
		assertEquals(List.of("m 30 40 0 0 1", "m 50 60 0 0 0", "m 150 160 0 0 2"), engine().subList(2, 5));
	}

	// Text input

	@Test
	public void inputDialogSendsTypedCharactersOrClears() {
		launch();
		send(201, 0);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("hi");
		ShadowLog.clear();
		click(DialogInterface.BUTTON_NEUTRAL);
		// Neutral sends each typed character as a pair of m calls, with key as the character code
		// and sendMode 0 then 1: h gives 104 and i gives 105.
		assertEquals(List.of("m 0 0 104 1 0", "m 0 0 104 1 1", "m 0 0 105 1 0", "m 0 0 105 1 1"), engine());
		send(201, 0);
		ShadowLog.clear();
		click(DialogInterface.BUTTON_POSITIVE);
		List<String> pairs = new ArrayList<String>();
		// Positive, with nothing typed, sends 49 pairs with key 0.
		for (int i = 0; i < 49; i++) Collections.addAll(pairs, "m 0 0 0 1 0", "m 0 0 0 1 1");
		assertEquals(pairs, engine());
		send(201, 0);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("x");
		ShadowLog.clear();
		click(DialogInterface.BUTTON_NEGATIVE);
		// Negative sends nothing, even with text typed.
		assertEquals(List.of(), engine());
	}

	// Game HTTP

	@Test
	public void gameRequestsAnswerThroughEngine() throws Exception {
		// Port 0 picks a free port. The handler records the method and body, then answers with a
		// gzip body that names the path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> posted = new ArrayList<String>();
		server.createContext("/", ex -> {
			posted.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes()));
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			try (OutputStream out = new GZIPOutputStream(gz)) {
				out.write(("hello " + ex.getRequestURI().getPath()).getBytes());
			}
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			ex.sendResponseHeaders(200, gz.size());
			ex.getResponseBody().write(gz.toByteArray());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			launch();
			activity.sendRequest(0, base + "/ads", 9, null);
			activity.sendRequest(0, base + "/get", 7, null);
			assertEquals("nt " + base + "/get 7 hello /get", await("engine", "nt "));
			activity.sendRequest(1, base + "/post", 8, "score=5");
			assertEquals("nt " + base + "/post 8 hello /post", await("engine", "nt " + base + "/post"));
			// /ads never reaches the server; only /get and /post do. GET has an empty body, while
			// POST carries the form text as given.
			assertEquals(List.of("GET ", "POST score=5"), posted);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedGameRequestsAnswerAsDocumented() throws Exception {
		int closed;
		// Opening and closing a socket yields a port with nothing listening on it, so connections
		// there are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		launch();
		activity.sendRequest(0, "not a url", 5, null);
		// A malformed URL is reported with key 0 and a null body.
		assertEquals("nt not a url 0 null", await("engine", "nt not"));
		String url = "http://127.0.0.1:" + closed + "/score";
		activity.sendRequest(0, url, 3, null);
		// A refused connection keeps its key and is reported with an empty body.
		assertEquals("nt " + url + " 3 ", await("engine", "nt " + url));
		url = "http://127.0.0.1:" + closed + "/crossdomain.xml";
		activity.sendRequest(0, url, 4, null);
		// A failed crossdomain.xml request instead gets a cross-domain policy allowing every
		// domain as its body.
		assertTrue(await("engine", "nt " + url).endsWith("<allow-access-from domain=\"*\" /></cross-domain-policy>"));
	}

	// Ads

	@Test
	public void showAdPrefersCachedChartboostElseAdMob() {
		launch();
		ShadowLog.clear();
		activity.showAd(2, 1);
		activity.showAd(2, 1);
		activity.showAd(2, 4);
		activity.showAd(2, 4);
		// All four calls run before idle. The first of each kind uses the Chartboost ad cached
		// before the log was cleared. The second finds none and goes to AdMob, with two lines
		// each, four in all. The later cached lines come from callbacks run at idle.
		idle();
		assertEquals(List.of("interstitial shown Default", "interstitial cached Default", "more apps shown Default", "more apps cached Default"), logs("Chartboost"));
		assertEquals(4, logs("AdMob").size());
		activity.configLoader.adChance = -1;
		activity.showAd(1, 2);
		// A negative adChance makes showAd(1, 2) show nothing.
		assertEquals(4, logs("AdMob").size());
	}

	@Test
	public void bannerShowsWhenLoadedAndHidesAfter30s() {
		launch();
		assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
		idleFor(30000);
		// The banner is visible right after launch because AdView reports it loaded at once. 30 s
		// later it is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.bannerAd.getVisibility());
	}

	@Test
	public void backKeyShowsExitAdThenExitDialog() {
		launch();
		back();
		click(DialogInterface.BUTTON_NEGATIVE);
		ShadowLog.clear();
		activity.configLoader.exitAdType = 2;
		back();
		// With exitAdType 2, the exit ad comes from AdMob: one load and one show.
		assertEquals(List.of("interstitial loaded interstitial_placeholder", "interstitial shown interstitial_placeholder"), logs("AdMob"));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(logs("Chartboost").contains("more apps shown Default"));
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertTrue(engine().contains("o"));
	}

	@Test
	public void secondBackPressBeforeTheAdClosesOnlyClearsTheFlag() {
		launch();
		ShadowLog.clear();
		// Dispatched without idling, so the ad's close callback has not yet run when the second
		// press comes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back();
		assertFalse(activity.backPressPending);
		// The second press only clears the flag: one interstitial is shown in all.
		assertEquals(List.of("interstitial shown Default"), logs("Chartboost"));
	}

	// Remove ads

	@Test
	public void unpaidRemoveAdsPurchaseFailsAndKeepsAds() {
		launch();
		send(500, 0);
		// The product is not paid, so BillingHelper fails the purchase and the activity logs once
		// under iab fail.
		assertEquals(1, ShadowLog.getLogsForTag("iab fail").size());
		assertTrue(activity.adsEnabled);
	}

	@Test
	public void paidRemoveAdsTurnsAdsOff() {
		launch();
		BillingHelper.setPaid(activity.getString(R.string.remove_ads_product_id), true);
		send(500, 0);
		assertFalse(activity.adsEnabled);
		ShadowLog.clear();
		activity.showAd(2, 2);
		assertEquals(List.of(), logs("AdMob"));
	}

	@Test
	public void ownedRemoveAdsTurnsAdsOffAtStart() {
		// Marked paid under remove_ads before launch, so the inventory queried at start reports it
		// owned.
		BillingHelper.setPaid("remove_ads", true);
		launch();
		assertFalse(activity.adsEnabled);
		back();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	// Play Games

	@Test
	public void scoresAndLeaderboardOnlyWhileConnected() {
		launch();
		send(203, 42);
		send(204, 7);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		// While connected, arg1 of message 204 becomes the leaderboard's request code.
		assertEquals("leaderboard_placeholder", started.intent.getStringExtra("leaderboard"));
		controller.pause().stop();
		ShadowLog.clear();
		send(203, 50);
		send(204, 8);
		// After stop, neither the score nor the leaderboard request does anything.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		activity.onConnectionSuspended(0);
		send(203, 10);
		// The suspended callback signs in again, so the score of 10 is submitted. The 50 sent
		// while stopped was dropped, which leaves 42 as the best.
		assertEquals(List.of("player signed in", "score 10 on leaderboard_placeholder, best 42"), logs("Games"));
	}

	@Test
	public void signInFailuresAreReportedOnce() {
		launch();
		activity.onConnectionFailed(new ConnectionResult());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There was an issue with sign-in, please try again later.", shadowOf(first).getMessage());
		activity.onConnectionFailed(new ConnectionResult());
		// A second failure while the first dialog is up opens no new dialog.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		// A cancelled result for request 9001 shows the sign_in_failed text.
		assertEquals(activity.getString(R.string.sign_in_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
