/*
 * Converts between strings and byte arrays, always encoding and decoding as UTF-8.
 */
package codec

import java.nio.charset.Charset

fun String.toBytes(): ByteArray {
    return this.toByteArray(Charset.forName("UTF-8"))
}

fun ByteArray.toText(): String {
    return String(this, Charset.forName("UTF-8"))
}
