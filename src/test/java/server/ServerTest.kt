/*
 * Tests Server under Robolectric, with Peer shadowing Android's GATT server so that a test can
 * reach the server that Server opened, fake client connections and record notifications. start
 * configures one service that holds a readable, notifying characteristic with one descriptor and a
 * writable characteristic, then connects two clients. The tests read Server's connection map, in
 * which each client maps to a profile holding its own service objects and values. They check what
 * gets published, removal on disconnect, per-client writes and notifications, and stopping.
 */
package server

import android.bluetooth.*
import android.bluetooth.BluetoothGattCharacteristic.*
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowBluetoothGattServer
import scanner.IoTDevice
import setup.applicationContext

/** The Android GATT server that the last Server opened, and what it notified. */
@Implements(BluetoothGattServer::class)
class Peer : ShadowBluetoothGattServer() {
    /**
     * Robolectric fills this with the shadowed BluetoothGattServer, so tests can read the services
     * Server added to it.
     */
    @RealObject lateinit var real: BluetoothGattServer
    /**
     * Holds the bytes of every notification in call order.
     */
    val notified = mutableListOf<ByteArray>()

    /**
     * last is set whenever a callback is registered, so it names the most recently opened server;
     * it stays uninitialized until start has run.
     */
    override fun setGattServerCallback(callback: BluetoothGattServerCallback) {
        super.setGattServerCallback(callback)
        last = this
    }

    /**
     * Records the value instead of sending it and returns 0, Android's success status code.
     */
    @Implementation
    fun notifyCharacteristicChanged(device: BluetoothDevice, c: BluetoothGattCharacteristic, confirm: Boolean, value: ByteArray) =
        0.also { notified += value }

    companion object { lateinit var last: Peer }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Peer::class])
class ServerTest {
    private val service = UUID(0, 1)
    private val read = UUID(0, 2)
    private val write = UUID(0, 3)
    private lateinit var server: Server

    init { applicationContext = RuntimeEnvironment.getApplication() }

    /**
     * startServer gets the runBlocking scope as its coroutine scope; afterwards, clients ...01 and
     * ...02 connect through the shadow.
     */
    private fun start(): Peer = runBlocking {
        server = Server(applicationContext)
        server.startServer(listOf(BleServerServiceConfig(service, listOf(
            BleServerCharacteristicConfig(read, listOf(GattProperty.READ, GattProperty.NOTIFY), listOf(GattPermission.READ),
                listOf(BleServerDescriptorConfig(UUID(0, 4), listOf(GattPermission.READ, GattPermission.WRITE)))),
            BleServerCharacteristicConfig(write, listOf(GattProperty.WRITE), listOf(GattPermission.WRITE), emptyList())
        ))), this)
        Peer.last.apply { notifyConnection(device(1)); notifyConnection(device(2)) }
    }

    private fun device(n: Int) = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:0$n")

    /**
     * Takes the first map that Server's connection flow emits, which these tests treat as the
     * current connections.
     */
    private fun clients() = runBlocking { server.getConnections().first() }

    @Test
    fun startServerPublishesEachServiceOnAndroid() = with(start().real.getService(service).getCharacteristic(read)) {
        assertEquals(PROPERTY_READ or PROPERTY_NOTIFY, properties)
        assertEquals(PERMISSION_READ, permissions)
        assertEquals(PERMISSION_READ or PERMISSION_WRITE, descriptors.single().permissions)
    }

    @Test
    fun aClientThatDisconnectsLeavesTheConnections() {
        // IoTDevice compares by address, so a fresh instance built from ...02 matches the
        // remaining key.
        start().notifyDisconnection(device(1))
        assertEquals(setOf(IoTDevice(device(2))), clients().keys)
    }

    @Test
    fun eachClientsProfileHoldsItsOwnValues() = runBlocking {
        val peer = start()
        val profile = clients().getValue(IoTDevice(device(1)))
        assertNull(profile.findService(read))
        val found = profile.findService(service)!!
        // Searching by the service's own UUID finds no characteristic, so only characteristic
        // UUIDs match.
        assertNull(found.findCharacteristic(service))
        val other = clients().getValue(IoTDevice(device(2))).services[0]
        // copyWithNewService returns a new profile with the service appended and leaves the
        // original profile's list unchanged.
        assertEquals(listOf(found, other), profile.copyWithNewService(other).services)
        assertEquals(listOf(found), profile.services)
        val characteristic = found.findCharacteristic(read)!!
        assertEquals(listOf(GattProperty.READ, GattProperty.NOTIFY), characteristic.properties)
        assertEquals(listOf(GattPermission.READ), characteristic.permissions)

        // Client ...01 writes one byte with a response requested; the value lands only in ...01's
        // copy of the write characteristic and is echoed back as the response.
        peer.notifyOnCharacteristicWriteRequest(device(1), 7, peer.real.getService(service).getCharacteristic(write), false, true, 0, byteArrayOf(1))
        assertArrayEquals(byteArrayOf(1), found.findCharacteristic(write)!!.value.first())
        assertArrayEquals(byteArrayOf(1), peer.responses.single())
        // Index 1 is the write characteristic, in configuration order, and ...02's copy still
        // holds the empty initial value.
        assertEquals(0, other.characteristics[1].value.first().size)

        // Setting a characteristic value updates its flow and sends exactly one notification with
        // the same bytes.
        characteristic.setValue(byteArrayOf(2))
        assertArrayEquals(byteArrayOf(2), characteristic.value.first())
        assertArrayEquals(byteArrayOf(2), peer.notified.single())
        characteristic.descriptors.single().run {
            assertEquals(listOf(GattPermission.READ, GattPermission.WRITE), permissions)
            setValue(byteArrayOf(3))
            assertArrayEquals(byteArrayOf(3), value.first())
        }
    }

    @Test
    fun stopServerClosesAndroidsServerAndDoesNothingBeforeAStart() = runBlocking {
        // stopServer on a Server that was never started must not throw; for a started one, the
        // shadowed Android server must end up closed.
        Server(applicationContext).stopServer()
        val peer = start()
        server.stopServer()
        assertTrue(peer.isClosed)
    }
}
