/*
 * Callback that receives the built-in GIF entry a user picked.
 */
package com.obrevan.leadersgene.coachee.utils;

public interface OnBuildInGifSelected {
    void onBuildInGifSelected(BuildInGif buildInGif);
}
