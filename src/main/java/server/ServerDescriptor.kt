/*
 * Wraps a server GATT descriptor so callers read and write its value as plain byte arrays instead
 * of DataByteArray.
 */
package server

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import no.nordicsemi.android.common.core.DataByteArray
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattDescriptor

data class ServerDescriptor(val native: ServerBleGattDescriptor) {
    val uuid = native.uuid
    val permissions: List<GattPermission> = native.permissions.toDomainPermissions()
    /**
     * Each emission unwraps the DataByteArray.
     */
    val value: Flow<ByteArray> = native.value.map { it.value }
    suspend fun setValue(value: ByteArray) = native.setValue(DataByteArray(value))
}
