package com.jaldafen.app;

import standin.StandIn;

/**
 * The app as the tests and the start command run it: the stand-in servers start first, so that
 * DolphinApplication's own start finds them from its first connect.
 */
public class StandInApplication extends DolphinApplication {

    @Override
    public void onCreate() {
        try {
            StandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
