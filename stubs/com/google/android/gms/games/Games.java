package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Play Games service: not rebuilt. Leaderboards keep each one's best score. */
public final class Games {
	public static final Object API = "games", SCOPE_GAMES = "games scope";

	public static final class Leaderboards {
		private static final Map<String, Long> best = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Only records the best score locally; Play Games submits scores to its servers.
			best.merge(leaderboardId, score, Math::max);
			Log.i("Games", "score " + score + " on " + leaderboardId + ", best " + best.get(leaderboardId));
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
		}
	}
}
