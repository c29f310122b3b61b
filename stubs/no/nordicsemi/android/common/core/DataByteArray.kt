/* Stand-in for the BLE library's byte array wrapper. */
package no.nordicsemi.android.common.core

class DataByteArray(val value: ByteArray)
