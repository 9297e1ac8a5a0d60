package com.renvitec.app.fragment;

/**
 * Asks the detail curve for a new quote every few seconds, through its handler, until
 * interrupted.
 */
class PollThread extends Thread {
    /**
     * The interval is 3000 ms. The first message goes out only after one full interval.
     */
    private static final long INTERVAL = 3000;
    private final DetailCurveFragment fragment;

    PollThread(DetailCurveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt during sleep clears the flag, so the loop must end here;
                // isInterrupted() would no longer see it.
                return;
            }
            fragment.handler.sendEmptyMessage(0);
        }
    }
}
