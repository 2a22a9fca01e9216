/*
 * Runs GameActivity under Robolectric with a local HTTP server answering the config URL, echoing
 * every log line to standard output. serveConfig is also used by GameActivityTest. start prints
 * whether the game screen and the banner show, then waits for the config. It advances 31 s of
 * main-looper time and reports the banner again before taking the activity down.
 */
package com.zenvetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cowboy.zenvetro2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: does the host's part. It serves the config server's replacement at config_url,
 * launches GameActivity as Android does, lets 31 s run, and prints what the stand-ins log.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Serves stubs/config.json at config_url on this machine. */
	static HttpServer serveConfig() throws Exception {
		URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.config_url));
		// Only the port and path of config_url are used, and the server always listens on
		// localhost. A URL without an explicit port gives -1 here, which InetSocketAddress
		// rejects.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		server.createContext(uri.getPath(), ex -> {
			// Read on every request from the working directory, so a missing file throws inside
			// the handler for that request.
			byte[] body = Files.readAllBytes(Paths.get("stubs/config.json"));
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		HttpServer server = serveConfig();
		try {
			ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Launcher: GameView shown " + GameActivity.gameView.isShown() + ", banner shown " + controller.get().bannerAd.isShown());
			// Polls up to 50 times, 20 ms apart, about 1 s in all, for ConfigLoader's log line. It
			// idles each time so the UI-thread update can run.
			for (int i = 0; i < 50 && ShadowLog.getLogsForTag("ConfigLoader").isEmpty(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// 31 s is just past the 30 s after which GameActivityTest expects the banner hidden.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			System.out.println("Launcher: after 31 s, banner shown " + controller.get().bannerAd.isShown());
			controller.pause().stop().destroy();
		} finally {
			server.stop(0);
		}
	}
}
