/*
 * A BLE device, known by its address, seen by a scan or connected to the server.
 */
package scanner

import android.bluetooth.BluetoothDevice

data class IoTDevice(val address: String) {
    constructor(device: BluetoothDevice) : this(device.address)
}
