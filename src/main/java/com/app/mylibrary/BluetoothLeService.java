/*
 * Subclass of the scooter SDK's BluetoothService that adds no members.
 */
package com.app.mylibrary;

import com.app.scootersdk.BluetoothService;

public class BluetoothLeService extends BluetoothService {

}
