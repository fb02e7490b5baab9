/*
 * Callback for an emoji pick, plus a separate deletion signal.
 */
package com.obrevan.leadersgene.coachee.utils;

public interface OnEmojiSelected {
    void onEmojiSelected(Emoji emoji);

    void onEmojiDeleted();
}
