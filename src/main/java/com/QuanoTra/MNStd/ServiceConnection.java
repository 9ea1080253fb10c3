/*
 * Holds a messenger, a state code, where 2 means connected, and an IPC client; fail sets state to
 * 4.
 */
package com.QuanoTra.MNStd;

/**
 * A connection to a messaging service: its messenger, state (2 connected) and client.
 */
public class ServiceConnection {
    public ReplyMessengers messenger;
    public int state;
    public MessengerIpcClient client;

    public void fail(int code, String message) {
        state = 4;
    }
}
