/*
 * Computes an HMAC-SHA512 tag and returns it as lowercase hex.
 */
package unnamed

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacSigner {

    /** Lowercase hex HMAC-SHA512 of [data] keyed with [key]. */
    fun hmacSha512Hex(key: String, data: String): String {
        val mac = Mac.getInstance("HmacSHA512")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA512"))
        // %02x pads every byte to two digits: 0x0a gives 0a and -1 gives ff, so 64 bytes give 128
        // characters.
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
