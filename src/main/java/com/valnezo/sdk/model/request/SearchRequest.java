package com.valnezo.sdk.model.request;

import java.util.concurrent.atomic.AtomicLong;

/** One page request of GIFs: trending or a keyword search. id tells answers of old requests apart. */
public class SearchRequest {
    private static final AtomicLong NEXT = new AtomicLong(1);
    public final String id;
    public final boolean trending;
    public final String keyword;
    public final int page;

    public SearchRequest(boolean trending, String keyword, int page) {
        this.id = String.valueOf(NEXT.getAndIncrement());
        this.trending = trending;
        this.keyword = keyword;
        this.page = page;
    }
}
