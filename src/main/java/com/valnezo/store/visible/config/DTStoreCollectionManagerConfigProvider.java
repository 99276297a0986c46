package com.valnezo.store.visible.config;

/** Host settings of the collection: the user key collections are kept under. */
public interface DTStoreCollectionManagerConfigProvider {
    String getThirdKey();
}
