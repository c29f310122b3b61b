/*
 * Adapts a DataByteArray flow into a ByteArray flow, wrapping each downstream collector in a
 * ServerCharacteristicValueCollector.
 */
package server

import no.nordicsemi.android.common.core.DataByteArray

class ServerCharacteristicValueFlow(
	private val upstream: kotlinx.coroutines.flow.Flow<DataByteArray>
) : kotlinx.coroutines.flow.Flow<ByteArray> {
	override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<ByteArray>) {
		upstream.collect(ServerCharacteristicValueCollector(collector))
	}
}
