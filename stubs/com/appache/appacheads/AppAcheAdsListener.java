// Stand-in for the Appache ads library's listener (not served here).
package com.appache.appacheads;

public interface AppAcheAdsListener {
    void onFailed();

    void onAdLoaded();

    void onAdClosed();
}
