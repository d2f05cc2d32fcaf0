package com.flurry.android;

/**
 * Stand-in for the analytics SDK's listener: told when a session starts.
 */
public interface FlurryAgentListener {
    void onSessionStarted();
}
