/*
 * Carries a client nonce and an encrypted token as raw byte arrays, mapped to snake_case
 * serialized field names.
 */
package com.lanmemex.universax

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetTokenResponseData(
    @SerialName("client_nonce") val clientNonce: ByteArray,
    @SerialName("encrypted_token") val encryptedToken: ByteArray
)
