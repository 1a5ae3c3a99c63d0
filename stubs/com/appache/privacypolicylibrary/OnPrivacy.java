// Stand-in for the privacy-policy library's acceptance callback (not served here).
package com.appache.privacypolicylibrary;

public interface OnPrivacy {
    void OnAccept();
}
