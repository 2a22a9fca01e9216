package com.google.android.gms.ads;

/** Stand-in for an AdMob ad request: ad services are not rebuilt. */
public final class AdRequest {
	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
