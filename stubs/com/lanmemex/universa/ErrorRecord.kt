// Stand-in for the network library's ErrorRecord: one error of a declined item.
package com.lanmemex.universa

import kotlinx.serialization.Serializable

@Serializable
data class ErrorRecord(val error: String, val objectName: String, val message: String)
