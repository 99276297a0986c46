package com.ixdetec.bqmmsdk.statistics.model;

/** Names of the events the emoji SDK logs. */
public final class EventNames {
    public enum Name {
        clickShopTab, clickTabAt, loadPackageDetailPageSuccess, loadPackageDetailPageFail
    }

    private EventNames() {
    }
}
