/*
 * Splash activity that races an interstitial ad against a five-second timer, and either path leads
 * to MainActivity. The started flag records which side acted first. A loaded ad is shown only if
 * the timer has not yet fired; once the ad is showing, the timer does nothing, and closing the ad
 * moves on instead.
 */
package com.garnetec.flashstrobetomusic;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends AppCompatActivity {


    InterstitialAd mInterstitialAd;
    boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before setContentView, because requestWindowFeature
        // throws once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Marks the device named by the tester_id string resource as a test device for this
        // request.
        adRequestBuilder.addTestDevice(getString(R.string.tester_id));
        AdRequest ad_request = adRequestBuilder.build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_inter));
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // An ad that finishes loading after the timer has already moved on is never shown.
                if (!started) {
                    started = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                Intent MainActivity = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(MainActivity);
                SplashScreen.this.finish();
            }
        });
        mInterstitialAd.loadAd(ad_request);

        // The Handler is created on the UI thread, so the timer's run executes there after 5000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    started = true;

                    // go to Main Activity
                    Intent MainActivity = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(MainActivity);
                    SplashScreen.this.finish();
                }
            }
        }, 5000); // move on after 5 seconds if no ad has been shown

    }

}
