/*
 * Lets the messaging service pass the raw text of each push message to the one listener currently
 * registered with it.
 */
package com.galrira.akoilamp.fcm;

public interface OnFCMListener {
    void onReceiveMsg(String msg);
}
