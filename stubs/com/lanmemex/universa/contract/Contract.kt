// Stand-in for the network library's Contract: definition and state data with roles, packed as
// JSON text signed by its signer keys, with the packed items it revokes.
package com.lanmemex.universa.contract

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.crypto.PublicKey
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.roles.SimpleRole
import kotlinx.serialization.json.*
import net.sergeych.tools.Binder
import net.sergeych.utils.Base64u
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

class Contract private constructor(private val data: Binder, private val keys: Collection<PrivateKey>) {

    private val revoking = mutableListOf<Contract>()

    lateinit var packedTransaction: ByteArray
        private set

    /** A new contract, created now, owned and signed by [keys]. */
    constructor(keys: Collection<PrivateKey>) : this(Binder.of(
        "definition", Binder.of("created_at", ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()),
        "state", Binder.of("roles", Binder.of("owner", keys.map { it.publicKey.longAddress }))
    ), keys)

    val id get() = HashId.of(packedTransaction)

    val createdAt: ZonedDateTime get() = ZonedDateTime.parse(get("definition.created_at") as String)

    /** A revision signed by [key] that revokes this sealed contract. */
    fun createRevision(key: PrivateKey) = Contract(fromJson(toJson(data)) as Binder, listOf(key)).also { it.revoking += this }

    fun setOwnerKeys(address: String) = addRole(SimpleRole("owner", this, setOf(address)))

    fun addRole(role: SimpleRole) = set("state.roles.${role.name}", Binder.of("data", role.keyAddresses.toList()))

    fun addRevokingItems(contract: Contract) = revoking.add(contract)

    fun get(path: String) = path.split('.').fold<String, Any?>(data) { node, key -> (node as? Map<*, *>)?.get(key) }

    /** Sets the value under "data" of [value] at the dotted [path]. */
    fun set(path: String, value: Binder) {
        val names = path.split('.')
        val node = names.dropLast(1).fold(data) { node, key -> node.getOrPut(key) { Binder() } as Binder }
        node[names.last()] = value["data"]
    }

    fun seal(): ByteArray {
        data["revoking"] = revoking.map { Base64u.encodeCompactString(it.packedTransaction) }
        val body = toJson(data).toString()
        val signatures = keys.map {
            Binder.of("key", Base64u.encodeCompactString(it.publicKey.pack()),
                "signature", Base64u.encodeCompactString(it.sign(body.encodeToByteArray())))
        }
        packedTransaction = toJson(Binder.of("body", body, "signatures", signatures)).toString().encodeToByteArray()
        return packedTransaction
    }

    /** Every signature verifies, and a signer holds a role of each revoked item. */
    fun check(): Boolean {
        val transaction = parse(packedTransaction)
        val body = transaction.getStringOrThrow("body").encodeToByteArray()
        val signers = transaction.getList<Binder>("signatures", null).map {
            val key = PublicKey(Base64u.decodeCompactString(it.getStringOrThrow("key")))
            if (!key.verify(body, Base64u.decodeCompactString(it.getStringOrThrow("signature")))) return false
            key.longAddress
        }
        return revoking.all { item ->
            (item.get("state.roles") as Map<*, *>).values.any { holders -> (holders as List<*>).any { it in signers } }
        }
    }

    companion object {
        fun fromPackedTransaction(packed: ByteArray): Contract {
            val data = fromJson(Json.parseToJsonElement(parse(packed).getStringOrThrow("body"))) as Binder
            return Contract(data, emptyList()).also { contract ->
                contract.packedTransaction = packed
                data.getList<String>("revoking", null)
                    .forEach { contract.revoking += fromPackedTransaction(Base64u.decodeCompactString(it)) }
            }
        }

        private fun parse(packed: ByteArray) = fromJson(Json.parseToJsonElement(packed.decodeToString())) as Binder

        private fun toJson(value: Any?): JsonElement = when (value) {
            is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k as String to toJson(v) })
            is Collection<*> -> JsonArray(value.map(::toJson))
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            null -> JsonNull
            else -> JsonPrimitive(value.toString())
        }

        private fun fromJson(json: JsonElement): Any? = when (json) {
            is JsonObject -> Binder().apply { json.forEach { (k, v) -> put(k, fromJson(v)) } }
            is JsonArray -> json.map(::fromJson)
            is JsonNull -> null
            is JsonPrimitive -> if (json.isString) json.content else json.booleanOrNull ?: json.longOrNull ?: json.double
        }
    }
}
