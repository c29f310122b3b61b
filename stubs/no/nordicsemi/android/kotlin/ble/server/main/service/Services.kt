/* Stand-in for the BLE library's server configs, with Android's bit masks, and services. */
package no.nordicsemi.android.kotlin.ble.server.main.service

import android.annotation.SuppressLint
import android.bluetooth.*
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import no.nordicsemi.android.common.core.DataByteArray

/**
 * Only the primary type exists in this stub, while the library's enum also offers a secondary one.
 */
enum class ServerBleGattServiceType(val value: Int) { SERVICE_TYPE_PRIMARY(BluetoothGattService.SERVICE_TYPE_PRIMARY) }

class ServerBleGattServiceConfig(
    val uuid: UUID, val type: ServerBleGattServiceType, val characteristicConfigs: List<ServerBleGattCharacteristicConfig>
)

class ServerBleGattCharacteristicConfig(
    val uuid: UUID, val properties: Int, val permissions: Int, val descriptorConfigs: List<ServerBleGattDescriptorConfig>
)

class ServerBleGattDescriptorConfig(val uuid: UUID, val permissions: Int)

class ServerBluetoothGattConnection(val services: ServerBleGattServices)

class ServerBleGattServices(val services: List<ServerBleGattService>)

class ServerBleGattService(val uuid: UUID, val characteristics: List<ServerBleGattCharacteristic>)

@SuppressLint("MissingPermission")
class ServerBleGattCharacteristic(
    internal val native: BluetoothGattCharacteristic, private val server: BluetoothGattServer, private val device: BluetoothDevice
) {
    val uuid: UUID = native.uuid
    val properties = native.properties
    val permissions = native.permissions
    val descriptors = native.descriptors.map { ServerBleGattDescriptor(it) }
    val value = MutableStateFlow(DataByteArray(ByteArray(0)))

    fun setValueAndNotifyClient(value: DataByteArray) {
        this.value.value = value
        server.notifyCharacteristicChanged(device, native, false, value.value)
    }
}

class ServerBleGattDescriptor(native: BluetoothGattDescriptor) {
    val uuid: UUID = native.uuid
    val permissions = native.permissions
    val value = MutableStateFlow(DataByteArray(ByteArray(0)))

    fun setValue(value: DataByteArray) {
        this.value.value = value
    }
}
