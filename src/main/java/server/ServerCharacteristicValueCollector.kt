/*
 * Receives DataByteArray values from upstream and emits each one's value bytes to the downstream
 * collector, one for one.
 */
package server

import no.nordicsemi.android.common.core.DataByteArray

class ServerCharacteristicValueCollector(
	private val downstream: kotlinx.coroutines.flow.FlowCollector<ByteArray>
) : kotlinx.coroutines.flow.FlowCollector<DataByteArray> {
	override suspend fun emit(value: DataByteArray) {
		downstream.emit(value.value)
	}
}
