package com.valnezo.store.visible.config;

import com.valnezo.core.network.Session;

import dd.AppContext;

/** Keeps collections under this device's open id. */
public class DTStoreDefaultCollectionManagerConfigProvider implements DTStoreCollectionManagerConfigProvider {
    @Override
    public String getThirdKey() {
        return Session.openId(AppContext.get());
    }
}
