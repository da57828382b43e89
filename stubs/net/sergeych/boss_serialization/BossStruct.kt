// Stand-in for the boss-serialization library: a struct is packed as JSON text, and the work is
// handed to kotlinx-serialization-json.
package net.sergeych.boss_serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

@RequiresOptIn
annotation class ExperimentalStructApi

/** A string-keyed map whose primitive values read as text. */
@Serializable(with = BossStruct.Serializer::class)
class BossStruct(val json: JsonObject) {

    operator fun get(key: String): Any? = json[key].let { if (it is JsonPrimitive) it.contentOrNull else it }

    fun getStruct(key: String) = (json[key] as? JsonObject)?.let(::BossStruct)

    object Serializer : KSerializer<BossStruct> {
        override val descriptor = JsonObject.serializer().descriptor

        override fun serialize(encoder: Encoder, value: BossStruct) = JsonObject.serializer().serialize(encoder, value.json)

        override fun deserialize(decoder: Decoder) = BossStruct(JsonObject.serializer().deserialize(decoder))
    }
}

fun decodeBossStruct(packed: ByteArray) = BossStruct(Json.parseToJsonElement(packed.decodeToString()).jsonObject)

object BossDecoder {
    inline fun <reified T> decodeFrom(struct: BossStruct): T = Json.decodeFromJsonElement(struct.json)
}

object BossEncoder {
    inline fun <reified T> encode(value: T): ByteArray = Json.encodeToString(value).encodeToByteArray()

    inline fun <reified T> encodeToStruct(value: T) = BossStruct(Json.encodeToJsonElement(value).jsonObject)
}
