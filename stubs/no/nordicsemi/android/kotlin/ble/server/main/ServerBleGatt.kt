/* Stand-in for the BLE library's GATT server: Android's server, and one connection per client. */
package no.nordicsemi.android.kotlin.ble.server.main

import android.annotation.SuppressLint
import android.bluetooth.*
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.*
import no.nordicsemi.android.common.core.DataByteArray
import no.nordicsemi.android.kotlin.ble.server.main.service.*

@SuppressLint("MissingPermission")
class ServerBleGatt private constructor(context: Context, private val services: List<BluetoothGattService>) :
    BluetoothGattServerCallback() {
    val connections = MutableStateFlow(mapOf<BluetoothDevice, ServerBluetoothGattConnection>())
    private val server = context.getSystemService(BluetoothManager::class.java)!!.openGattServer(context, this)

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        connections.update {
            if (newState != BluetoothProfile.STATE_CONNECTED) it - device
            else it + (device to ServerBluetoothGattConnection(ServerBleGattServices(services.map { service ->
                ServerBleGattService(service.uuid, service.characteristics.map { ServerBleGattCharacteristic(it, server, device) })
            })))
        }
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray
    ) {
        connections.value[device]?.services?.services?.flatMap { it.characteristics }
            ?.find { it.native == characteristic }?.value?.value = DataByteArray(value)
        if (responseNeeded) server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
    }

    fun stopServer() = server.close()

    companion object {
        // The scope argument is never used in this stub.
        fun create(context: Context, scope: CoroutineScope, vararg configs: ServerBleGattServiceConfig): ServerBleGatt {
            val services = configs.map { config ->
                BluetoothGattService(config.uuid, config.type.value).apply {
                    config.characteristicConfigs.forEach { c ->
                        addCharacteristic(BluetoothGattCharacteristic(c.uuid, c.properties, c.permissions).apply {
                            c.descriptorConfigs.forEach { addDescriptor(BluetoothGattDescriptor(it.uuid, it.permissions)) }
                        })
                    }
                }
            }
            // Services are added back to back without waiting for onServiceAdded, although Android
            // requires that callback before the next addService call; the library's create is a
            // suspend function that waits for each service to be added.
            return ServerBleGatt(context, services).apply { services.forEach { server.addService(it) } }
        }
    }
}
