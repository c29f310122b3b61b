/*
 * Wraps a BLE GATT server so the app can publish services and watch connected clients. startServer
 * turns each BleServerServiceConfig into the library's service, characteristic and descriptor
 * configs, creates the server and keeps it in the nullable field. getConnections and stopServer
 * act on that field. startServer must therefore complete first: until it does, there are no
 * connections to observe and stopping does nothing.
 */
package server

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import no.nordicsemi.android.kotlin.ble.server.main.ServerBleGatt
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattCharacteristicConfig
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattDescriptorConfig
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattServiceConfig
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattServiceType
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBluetoothGattConnection
import scanner.IoTDevice

@SuppressLint("MissingPermission")
class Server(private val context: Context) {
	/**
	 * Stays null until startServer returns and is replaced on each later start.
	 */
	private var server: ServerBleGatt? = null

	/**
	 * The field is read once, at call time, so a call made before startServer returns an empty
	 * flow that never picks up the server created afterward. Each emission rebuilds the whole map,
	 * wrapping every key in IoTDevice.
	 */
	fun getConnections(): Flow<Map<IoTDevice, ServerProfile>> {
		return server?.connections?.map { devices ->
			devices.mapKeys { IoTDevice(it.key) }.mapValues { it.value.toDomain() }
		} ?: emptyFlow()
	}

	@RequiresApi(Build.VERSION_CODES.TIRAMISU)
	suspend fun startServer(services: List<BleServerServiceConfig>, scope: CoroutineScope) {
		// Every service is declared primary, whatever its config.
		val nativeServices = services.map { service ->
			ServerBleGattServiceConfig(
				service.uuid,
				ServerBleGattServiceType.SERVICE_TYPE_PRIMARY,
				service.characteristics.map { characteristic ->
					ServerBleGattCharacteristicConfig(
						characteristic.uuid,
						characteristic.properties.toNativeProperties(),
						characteristic.permissions.toNativePermissions(),
						characteristic.descriptors.map { descriptor ->
							ServerBleGattDescriptorConfig(
								descriptor.uuid,
								descriptor.permissions.toNativePermissions()
							)
						}
					)
				}
			)
		}
		stopServer()
		// This is assigned only after create returns, so if create throws, the field keeps its
		// previous value.
		server = ServerBleGatt.create(
			context,
			scope,
			*nativeServices.toTypedArray()
		)
	}

	/**
	 * This does nothing if no server was started, and the field is not cleared afterward.
	 */
	suspend fun stopServer() {
		server?.stopServer()
	}

	/**
	 * Of the connection, only its services carry over into the profile.
	 */
	private fun ServerBluetoothGattConnection.toDomain(): ServerProfile {
		return ServerProfile(native = services)
	}
}
