package com.ixdetec.bqmmsdk.download.task;

/** Progress of package downloads, for the store screens. */
public interface DownloadObserver {
    void notifyUpdate(DownloadTask task);
}
