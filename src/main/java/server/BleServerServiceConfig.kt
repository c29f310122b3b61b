/*
 * A service for Server.startServer: its characteristics and their descriptors.
 */
package server

import java.util.UUID

data class BleServerServiceConfig(val uuid: UUID, val characteristics: List<BleServerCharacteristicConfig>)

/**
 * Properties and permissions are lists of flags, and the published characteristic carries their
 * bits combined into one mask, so the order of the list does not matter.
 */
data class BleServerCharacteristicConfig(
    val uuid: UUID,
    val properties: List<GattProperty>,
    val permissions: List<GattPermission>,
    val descriptors: List<BleServerDescriptorConfig>
)

data class BleServerDescriptorConfig(val uuid: UUID, val permissions: List<GattPermission>)
