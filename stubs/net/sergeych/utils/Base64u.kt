// Stand-in for net.sergeych.utils.Base64u: URL-safe base64 without padding.
package net.sergeych.utils

import java.util.Base64

object Base64u {
    fun encodeCompactString(data: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(data)

    fun decodeCompactString(text: String): ByteArray = Base64.getUrlDecoder().decode(text)
}
