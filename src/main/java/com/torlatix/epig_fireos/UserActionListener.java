/*
 * Callbacks for marking a channel for auto-switch and for a channel change request that carries no
 * position.
 */
package com.torlatix.epig_fireos;

public interface UserActionListener {
    void onChannelMarkedForAutoSwitch(int pos);
    void onReceivedChannelChangeRequest();

}
