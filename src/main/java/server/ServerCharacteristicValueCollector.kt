/*
 * Receives DataByteArray values from upstream and emits each one's value bytes to the downstream
 * collector, one for one.
 */
package server

import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.common.core.DataByteArray

class ServerCharacteristicValueCollector(
	private val downstream: FlowCollector<ByteArray>
) : FlowCollector<DataByteArray> {
	override suspend fun emit(value: DataByteArray) {
		downstream.emit(value.value)
	}
}
