/*
 * Wraps a library server characteristic, converting its uuid, properties, permissions and
 * descriptors into domain types once, at construction. Its value is exposed as a ByteArray flow.
 * setValue writes a new value and notifies the client.
 */
package server

import kotlinx.coroutines.flow.Flow
import no.nordicsemi.android.common.core.DataByteArray
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattCharacteristic
import java.util.UUID

class ServerCharacteristic(
	private val native: ServerBleGattCharacteristic
) {
	val uuid: UUID = native.uuid
	val properties: List<GattProperty> = native.properties.toDomainProperties()
	val permissions: List<GattPermission> = native.permissions.toDomainPermissions()
	val descriptors: List<ServerDescriptor> = native.descriptors.map { descriptor ->
		ServerDescriptor(descriptor)
	}
	/**
	 * Collecting this collects the library's value flow underneath.
	 */
	val value: Flow<ByteArray> = ServerCharacteristicValueFlow(native.value)

	suspend fun setValue(value: ByteArray) {
		native.setValueAndNotifyClient(DataByteArray(value))
	}
}
