/*
 * A BLE device, known by its address, as a scan reports it or as a client connects to the server.
 */
package scanner

import android.bluetooth.BluetoothDevice

data class IoTDevice(val address: String) {
    constructor(device: BluetoothDevice) : this(device.address)
}
