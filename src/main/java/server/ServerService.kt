/*
 * Wraps one server GATT service, wrapping each of its characteristics once at construction and
 * offering lookup by characteristic UUID.
 */
package server

import java.util.UUID
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattService

data class ServerService(internal val native: ServerBleGattService) {
    val uuid = native.uuid
    /**
     * Order follows the native characteristics list.
     */
    val characteristics: List<ServerCharacteristic> = native.characteristics.map { ServerCharacteristic(it) }

    fun findCharacteristic(uuid: UUID): ServerCharacteristic? {
        return characteristics.find { it.uuid == uuid }
    }
}
