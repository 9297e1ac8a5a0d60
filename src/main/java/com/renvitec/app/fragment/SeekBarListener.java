package com.renvitec.app.fragment;

import android.widget.SeekBar;

/**
 * The stop-profit and stop-loss bars move in six steps (every 20 of 100); each shows the limit its
 * step stands for in the product's table, and snaps to its step when let go.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final BuyFragment fragment;

    SeekBarListener(BuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds progress to the nearest step: 0 to 9 gives 0, 10 to 29 gives 1, 90 to 100 gives
        // 5.
        int limit = fragment.lookupStep((progress + 10) / 20);
        // A limit of zero or less means no limit is set.
        String text = limit <= 0 ? "不设" : String.valueOf(limit);
        if (seekBar == fragment.topSeekBar) {
            fragment.levelOneText.setText(text);
        } else {
            fragment.levelTwoText.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps to the nearest multiple of 20: 47 becomes 40, 50 becomes 60.
        seekBar.setProgress((seekBar.getProgress() + 10) / 20 * 20);
    }
}
