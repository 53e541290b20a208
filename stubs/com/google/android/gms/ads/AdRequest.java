/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: an ad service is not rebuilt here. A request
 * carries nothing; loading one is what makes a stand-in ad ready.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
