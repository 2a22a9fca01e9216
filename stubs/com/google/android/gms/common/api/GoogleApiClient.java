/*
 * Hands each connect to onConnected on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play Games client: the sign-in service is not rebuilt. connect signs a player
 * in and reports it on the main thread; disconnect signs out.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}

	private final ConnectionCallbacks callbacks;
	private boolean connected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Unlike Play services, where connect completes later, this client counts as connected at
	 * once; the failure listener is dropped.
	 */
	public void connect() {
		connected = true;
		Log.i("Games", "player signed in");
		new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
	}

	public void disconnect() {
		connected = false;
		Log.i("Games", "player signed out");
	}

	public boolean isConnected() {
		return connected;
	}
}
