package com.renvitec.app.fragment;

/** Ticks the trading home page's polling every few seconds until interrupted. */
class TickThread extends Thread {
    private final Tab1Sub1Fragment fragment;

    TickThread(Tab1Sub1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                // Each wake sends one tick; an interrupt while sleeping ends the thread at once.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            fragment.handler.sendEmptyMessage(0);
        }
    }
}
