/*
 * Stream pushing contract: setters for URL, bitrate, frame rate and config, plus prepare, frame
 * pushing with a length, stream id and release.
 */
package com.lanlarex.qy.agora.helper;

import callback.StreamConfig;

public interface StreamPusher {
    void setUrl(String url);

    void setBitrate(int bitrate);

    void setFrameRate(int frameRate);

    void setConfig(StreamConfig streamConfig);

    void pushFrame(byte[] frameData, int frameLen);

    String getStreamId();

    void prepare();

    void release();
}
