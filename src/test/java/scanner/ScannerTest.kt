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
        listOf("00:00:00:00:00:01", "00:00:00:00:00:01", "00:00:00:00:00:02").forEachIndexed { rssi, address ->
            peer.addScanResult(ScanResult(adapter.getRemoteDevice(address), null, rssi, 0))
        }
        val devices = Scanner(applicationContext).scan().take(3).toList().last()
        Assert.assertEquals(listOf("00:00:00:00:00:01", "00:00:00:00:00:02"), devices.map { it.address }.sorted())
    }
}
