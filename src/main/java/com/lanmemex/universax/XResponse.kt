/*
 * Wraps a reply as a result string plus a typed payload, and rebuilds it from Boss bytes by
 * decoding the outer struct, then its response field as T.
 */
package com.lanmemex.universax

import kotlinx.serialization.Serializable
import net.sergeych.boss_serialization.BossDecoder
import net.sergeych.boss_serialization.decodeBossStruct

@Serializable
data class XResponse<T>(val result: String, val response: T) {

    @OptIn(net.sergeych.boss_serialization.ExperimentalStructApi::class)
    companion object {

        inline fun <reified T>deserialize(packed: ByteArray): XResponse<T> {
            val m = decodeBossStruct(packed)
            // The String cast and the !! throw when result is not a string or response is absent,
            // so malformed input fails instead of producing a partial object.
            return XResponse(
                m["result"] as String,
                    BossDecoder.decodeFrom<T>(m.getStruct("response")!!)
            )
        }

    }

}
