/*
 * Serializable command reply carrying an optional result struct and an optional error record, both
 * null by default.
 */
package com.lanmemex.universax

import kotlinx.serialization.Serializable
import net.sergeych.boss_serialization.BossStruct

@Serializable
data class CommandResponse(
  val result: BossStruct? = null,
  val error: XErrorRecord? = null,
)
