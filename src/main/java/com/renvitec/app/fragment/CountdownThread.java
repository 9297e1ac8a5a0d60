package com.renvitec.app.fragment;

/**
 * Counts 60 seconds down to 0, one message a second to the step's handler, until interrupted.
 */
class CountdownThread extends Thread {
    private final RegisterStep1Fragment fragment;

    CountdownThread(RegisterStep1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This sends 61 messages, from 60 down to 0, and the final 0 is what restores the form.
        for (int seconds = 60; seconds >= 0; seconds--) {
            fragment.handler.sendEmptyMessage(seconds);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt stops the count before 0 is sent, so the form stays hidden.
                return;
            }
        }
    }
}
