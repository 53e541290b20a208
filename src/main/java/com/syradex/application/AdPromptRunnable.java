/*
 * Offers the reading activity's preloaded interstitial ad in a dialog that cannot be cancelled,
 * when it is run from that activity's handler. It reads and writes the activity's interstitial,
 * alertDialog and handler fields, and acts only when a network is connected and the ad has
 * finished loading.
 */
package com.syradex.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;

class AdPromptRunnable implements Runnable {

    final mainreadingnight activity;

    AdPromptRunnable(mainreadingnight activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Both checks must pass at the moment this fires; if either fails the prompt is simply
        // skipped, since nothing here posts it again.
        if ((isNetworkAvailable()) && (this.activity.interstitial.isLoaded())) {

            this.activity.alertDialog = new AlertDialog.Builder(this.activity, R.style.Theme_Dialognight)
                    .setTitle("Advertisement...!")
                    .setMessage("Only 1 Ad will be displayed in this session, it's our only source to keep apps running for you. Thank you for your support...!")
                    .setCancelable(false).setPositiveButton("Show Ad", (dialog, which) -> {

                        this.activity.interstitial.show();

                        this.activity.interstitial.setAdListener(new AdListener() {

                            @Override
                            public void onAdClosed() {

                                activity.handler.removeCallbacksAndMessages(null);
                            }
                        });

                        // Clears every pending callback on the shared handler so nothing else
                        // queued there runs once the ad is on screen.
                        activity.handler.removeCallbacksAndMessages(null);
                }).show();
        }
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
