/*
 * Serializable connection parameters holding the client key bytes and the client version, sent
 * under snake_case field names.
 */
package com.lanmemex.universax

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectParams(
  @SerialName("client_key") val clientKey: ByteArray,
  @SerialName("client_version") val clientVersion: Int,
)
