/*
 * Serializable pair of required strings, error and message, with no defaults.
 */
package com.lanmemex.universax

import kotlinx.serialization.Serializable

@Serializable
data class XErrorRecord (
    val error: String,
    val message: String
)
