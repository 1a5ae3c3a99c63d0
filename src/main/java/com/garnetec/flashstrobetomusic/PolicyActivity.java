/*
 * Gate in front of the splash screen. On launch it checks a stored flag and either goes straight
 * to SplashScreen or shows the privacy policy fragment, moving on once the policy is accepted
 * through OnAccept.
 */
package com.garnetec.flashstrobetomusic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.appache.privacypolicylibrary.OnPrivacy;
import com.appache.privacypolicylibrary.PrivacyPoliceFragment;

public class PolicyActivity extends AppCompatActivity implements OnPrivacy {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PrivacyPoliceFragment policyFragment = new PrivacyPoliceFragment();

        // getPreferences uses the preferences private to this activity, not the package-wide file
        // that DataKeeper uses.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

        if (sharedPref.getBoolean("PrivacyPolitycsApplied", false)) {
            //already accepted
            Intent SplashActivity = new Intent(this, SplashScreen.class);
            startActivity(SplashActivity);
            finish();
        } else { //first run - show policy

            // Registering this activity lets the fragment call OnAccept when the user accepts.
            policyFragment.initializeOnAcceptListener(this);

            fragmentTransaction.add(R.id.policy_id, policyFragment, "policy_fragment");
            fragmentTransaction.commit();
        }


    }

    /**
     * finish takes this activity off the back stack, so pressing Back on the splash screen does
     * not return to the policy.
     */
    public void ToSplash(){
        Intent SplashActivity=new Intent(this, SplashScreen.class);
        startActivity(SplashActivity);
        finish();
    }

    @Override
    public void OnAccept () {
        ToSplash();
}
}
