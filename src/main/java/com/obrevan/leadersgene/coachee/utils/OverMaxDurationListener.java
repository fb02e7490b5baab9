/*
 * Callback fired when a recording reaches its length limit.
 */
package com.obrevan.leadersgene.coachee.utils;

public interface OverMaxDurationListener {
    void overDuration();
}
