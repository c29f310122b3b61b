/*
 * Checks, with Robolectric's shadow LE scanner, that Scanner's scan flow emits a growing list of
 * devices keyed by address. Three results from two addresses end in a list with each address once,
 * and a second collection's first list holds a single device.
 */
package scanner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeScanner
import setup.applicationContext

@RunWith(RobolectricTestRunner::class)
class ScannerTest {
    @Test
    fun scanEmitsAllDevicesSeenOncePerAddress() = runBlocking {
        applicationContext = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val peer = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        // forEachIndexed passes the index first, so rssi is 0, 1 and 2 while n is 1, 1 and 2,
        // which gives two results for address ...01 and one for ...02.
        listOf(1, 1, 2).forEachIndexed { rssi, n ->
            peer.addScanResult(ScanResult(adapter.getRemoteDevice("00:00:00:00:00:0$n"), null, rssi, 0))
        }
        val scan = Scanner(applicationContext).scan()
        // Three emissions are taken because the last one is expected to hold both addresses once.
        val addresses = scan.take(3).toList().last().map { it.address }
        Assert.assertEquals(listOf("00:00:00:00:00:01", "00:00:00:00:00:02"), addresses.sorted())
        Assert.assertEquals(1, scan.first().size)
    }
}
