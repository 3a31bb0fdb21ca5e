/*
 * Callback that receives the shared NotifyBean after each accepted notification.
 */
package com.calbenor.ble.scooter_qz;

public interface NotifyDataListener {

    void getNotifyData(NotifyBean notifyData);
}
