package com.renvitec.app.fragment;

/** Shows the spinner and reloads the money records from the first page. */
class RefreshTask implements Runnable {
    private final ChargeListFragment fragment;

    RefreshTask(ChargeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The same reset as a pull, plus the spinner shown by hand.
        fragment.refreshLayout.setRefreshing(true);
        fragment.pageIndex = -1;
        fragment.finished = false;
        fragment.loadRecords();
    }
}
