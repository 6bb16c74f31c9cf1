/*
 * Callbacks the programme grid raises for focus, channel-change and auto-switch actions, each
 * given as adapter positions.
 */
package com.torlatix.epig_fireos;

public interface UserActionEPGListener {
    void onChannelMarkedForAutoSwitch(int pos);
    void onReceivedChannelChangeRequest(int pos);
    void onFocusedOnAProgramme(int posProgramme, int posChannel, int startDateTimeUtc);
    void onFocusedOnAGroup(int pos);

}
