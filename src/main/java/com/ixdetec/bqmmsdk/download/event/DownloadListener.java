package com.ixdetec.bqmmsdk.download.event;

/** Progress of package downloads, for the keyboard. */
public interface DownloadListener {
    void onDownloadEvent(DownloadEvent event);
}
