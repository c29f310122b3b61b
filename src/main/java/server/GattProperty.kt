/*
 * GATT properties and permissions, one entry per Android bit, and their bit mask conversions.
 */
package server

import android.bluetooth.BluetoothGattCharacteristic.*

enum class GattProperty(val bit: Int) {
    BROADCAST(PROPERTY_BROADCAST),
    READ(PROPERTY_READ),
    WRITE_NO_RESPONSE(PROPERTY_WRITE_NO_RESPONSE),
    WRITE(PROPERTY_WRITE),
    NOTIFY(PROPERTY_NOTIFY),
    INDICATE(PROPERTY_INDICATE),
    SIGNED_WRITE(PROPERTY_SIGNED_WRITE),
    EXTENDED_PROPS(PROPERTY_EXTENDED_PROPS)
}

enum class GattPermission(val bit: Int) {
    READ(PERMISSION_READ),
    READ_ENCRYPTED(PERMISSION_READ_ENCRYPTED),
    READ_ENCRYPTED_MITM(PERMISSION_READ_ENCRYPTED_MITM),
    WRITE(PERMISSION_WRITE),
    WRITE_ENCRYPTED(PERMISSION_WRITE_ENCRYPTED),
    WRITE_ENCRYPTED_MITM(PERMISSION_WRITE_ENCRYPTED_MITM),
    WRITE_SIGNED(PERMISSION_WRITE_SIGNED),
    WRITE_SIGNED_MITM(PERMISSION_WRITE_SIGNED_MITM)
}

/**
 * Combines the flags by bitwise OR starting from 0, so an empty list gives 0 and a repeated flag
 * adds nothing; [READ, NOTIFY] gives PROPERTY_READ or PROPERTY_NOTIFY.
 */
fun List<GattProperty>.toNativeProperties() = fold(0) { mask, it -> mask or it.bit }

fun List<GattPermission>.toNativePermissions() = fold(0) { mask, it -> mask or it.bit }

/**
 * The infix and binds tighter than !=, so each constant whose bit is set is kept, in declaration
 * order; set bits that match no constant are dropped.
 */
fun Int.toDomainProperties() = GattProperty.values().filter { this and it.bit != 0 }

fun Int.toDomainPermissions() = GattPermission.values().filter { this and it.bit != 0 }
