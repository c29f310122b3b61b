/*
 * Wraps the server's GATT services, building a ServerService wrapper for each one once at
 * construction, and looks services up by UUID.
 */
package server

import java.util.UUID
import no.nordicsemi.android.kotlin.ble.server.main.service.ServerBleGattServices

data class ServerProfile(private val native: ServerBleGattServices) {

    val services: List<ServerService> = native.services.map { ServerService(it) }

    fun copyWithNewService(service: ServerService): ServerProfile {
        return copy(native = ServerBleGattServices(native.services + service.native))
    }

    /**
     * Linear search that returns the first match, or null when none matches.
     */
    fun findService(uuid: UUID): ServerService? {
        return services.find { it.uuid == uuid }
    }
}
