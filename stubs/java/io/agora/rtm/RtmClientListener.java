// Stand-in for Agora RTM (io.agora.rtm, not served): events of the logged-in client.
package io.agora.rtm;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onTokenExpired();
}
