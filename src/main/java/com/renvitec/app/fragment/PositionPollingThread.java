package com.renvitec.app.fragment;

/** Asks the holdings page to reload its orders every few seconds until interrupted. */
class PositionPollingThread extends Thread {
    private final Tab1Sub2Fragment fragment;

    PositionPollingThread(Tab1Sub2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                // An interrupt during the sleep ends the thread; the loop test catches one set
                // between sleeps.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            fragment.handler.sendEmptyMessage(0);
        }
    }
}
