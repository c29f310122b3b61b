/*
 * Converts each BLE scan result into an IoTDevice and, after every result, emits all devices seen
 * so far, keeping one per address.
 */
package scanner

import android.annotation.SuppressLint
import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import no.nordicsemi.android.kotlin.ble.scanner.BleScanner

class Scanner(private val context: Context) {
    @SuppressLint("MissingPermission")
    fun scan(): Flow<List<IoTDevice>> {
        val scanner = BleScanner(context)
        return flow {
            // Every device seen so far in this collection; duplicates are dropped by address on each emission
            val list = mutableListOf<IoTDevice>()
            emitAll(scanner.scan()
                .map { IoTDevice(it.device) }
                .onEach { list.add(it) }
                .map { list }
                .map { it.distinctBy { it.address } })
        }
    }
}
