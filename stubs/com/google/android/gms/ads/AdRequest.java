/*
 * Stand-in for the Google Mobile Ads request (ads are not rebuilt here): the builder takes the
 * targeting and the request carries nothing, since the stand-in banner loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final int GENDER_MALE = 1;

	public static class Builder {

		public Builder setGender(int gender) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
