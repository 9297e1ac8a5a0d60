package com.renvitec.app.fragment;

/** Shows the spinner and reloads the trade records from the first page. */
class OrderRefreshRunnable implements Runnable {
    private final OrderHistoryFragment fragment;

    OrderRefreshRunnable(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // pageIndex -1 makes the reply replace the list instead of adding to it.
        fragment.refreshLayout.setRefreshing(true);
        fragment.pageIndex = -1;
        fragment.finished = false;
        fragment.loadOrders();
    }
}
