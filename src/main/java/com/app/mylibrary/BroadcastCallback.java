/*
 * Callback for Bluetooth connection events delivered as intents, plus received data.
 */
package com.app.mylibrary;

import android.content.Intent;

public interface BroadcastCallback {
    void connected(Intent intent);

    void disconnected(Intent intent);

    void discovered(Intent intent);

    void data(Intent intent, byte[] data);
}
