package com.renvitec.app.fragment;

/**
 * Asks the quotes tab for new quotes every few seconds, through its handler on the main thread,
 * until interrupted.
 */
class QuotePollingThread extends Thread {
    /**
     * Milliseconds between requests; the first comes one full interval after start.
     */
    private static final long INTERVAL = 3000;
    private final Tab2Fragment fragment;

    QuotePollingThread(Tab2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt while asleep ends the thread.
                return;
            }
            fragment.handler.sendEmptyMessage(0);
        }
    }
}
