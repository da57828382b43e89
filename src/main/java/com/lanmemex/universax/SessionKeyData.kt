/*
 * Wraps a single byte-array key, serialized under the field name "sk".
 */
package com.lanmemex.universax

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionKeyData(
    @SerialName("sk") val simmetricKey: ByteArray
)
