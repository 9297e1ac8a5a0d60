package com.renvitec.app.fragment;

/** Ticks the order form's price every few seconds until interrupted. */
class PriceTimer extends Thread {
    private final BuyFragment fragment;

    PriceTimer(BuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                // An interrupt while asleep stops the timer without sending one more tick.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            fragment.handler.sendEmptyMessage(0);
        }
    }
}
