/*
 * Callback through which the rating fragment hands its selection code to the host.
 */
package com.garnetec.flashstrobetomusic;

public interface OnSelect {

    void onDialogRatingSelected(int valueSelected);

}
