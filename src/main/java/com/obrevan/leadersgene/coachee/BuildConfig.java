package com.obrevan.leadersgene.coachee;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
