/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.garnetec.flashstrobetomusic;

public final class Manifest{
  public static final class permission{
    public static final java.lang.String C2D_MESSAGE="com.garnetec.flashstrobetomusic.permission.C2D_MESSAGE";
  }
}
