/*
 * Adapts a DataByteArray flow into a ByteArray flow, wrapping each downstream collector in a
 * ServerCharacteristicValueCollector.
 */
package server

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.common.core.DataByteArray

class ServerCharacteristicValueFlow(
	private val upstream: Flow<DataByteArray>
) : Flow<ByteArray> {
	override suspend fun collect(collector: FlowCollector<ByteArray>) {
		upstream.collect(ServerCharacteristicValueCollector(collector))
	}
}
