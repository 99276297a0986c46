/*
 * Single no-argument callback interface for reporting a click.
 */
package com.lanlarex.qy.live.fragment;

public interface OnClickCallback {
    void onClick();
}
