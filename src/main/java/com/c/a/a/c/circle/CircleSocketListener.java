/*
 * Ready, disconnect and error notifications from the socket center, one listener per type.
 */
package com.c.a.a.c.circle;

public interface CircleSocketListener {
    void onSocketEditReady();

    void onSocketDisconnect();

    void onSocketError();
}
