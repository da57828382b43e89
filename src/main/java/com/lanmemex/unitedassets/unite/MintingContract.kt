/*
 * Builds and reads a sealed contract that carries a token amount and the metadata of protected
 * file attachments. create writes the amount into state data and one record per attachment into
 * definition data, seals the contract and wraps it; unpack wraps a contract parsed from packed
 * transaction bytes. The wrapper reads every value back from the contract, so the keys written in
 * create must match those read in getAmount and getAttachments.
 */
package com.lanmemex.unitedassets.unite

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.unitedassets.model.UniteToken
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import com.lanmemex.universax.ProtectedFileAttachment
import com.lanmemex.universax.XNetwork
import com.lanmemex.universax.XRegistrationResult
import kotlinx.coroutines.runBlocking
import net.sergeych.tools.Binder
import net.sergeych.utils.Base64u
import java.math.BigDecimal
import java.time.ZonedDateTime

/**
 * This is minting contract (helper) structure that is used to issue
 * unite token.
 */
abstract class MintingContract: TokenInfo {

    abstract fun getToken(): UniteToken

    abstract fun getAttachments(): Collection<ProtectedFileAttachment>

    abstract fun register(xNetwork: XNetwork): Boolean

    companion object {
        fun create(amount: BigDecimal, attachments: Collection<ProtectedFileAttachment>, keys: Collection<PrivateKey>): MintingContract {
            val contract = Contract(keys)
            // A plain decimal string, the form Utility.isJoinable reads amounts in.
            contract.set("state.data.amount", Binder.of("data", amount.toPlainString()))
            contract.set("definition.data.attachments", Binder.of("data", attachments.map {
                // The signature is stored as compact Base64u of the digest, and created_at as the
                // ZonedDateTime string; getAttachments decodes both back.
                Binder.of("file_name", it.fileName, "file_size", it.fileSize, "created_at", it.createdAt.toString(),
                    "signature", Base64u.encodeCompactString(it.signature.digest),
                    "type", it.type, "code", it.code, "description", it.description)
            }))
            // Sealing comes after both set calls so that the amount and attachments are part of
            // the sealed contract.
            contract.seal()
            return SealedMintingContract(contract)
        }
        fun unpack(packed: ByteArray): MintingContract {
            return SealedMintingContract(Contract.fromPackedTransaction(packed))
        }
    }
}

/**
 * The minting contract over a sealed contract; all its data is read from that contract.
 */
private class SealedMintingContract(private val contract: Contract) : MintingContract() {

    override val hashId get() = contract.id

    /**
     * The amount is stored as text, so "12.50" parses back to 12.50 with its scale kept.
     */
    override fun getAmount() = BigDecimal(contract.get("state.data.amount") as String)

    override fun getUniversaContract() = contract

    override fun getCreatedAt() = contract.createdAt

    override fun getPacked() = contract.packedTransaction

    /**
     * The anonymous token forwards every TokenInfo call to this wrapper, so its hashId and amount
     * are the contract's.
     */
    override fun getToken(): UniteToken = object : UniteToken(), TokenInfo by this@SealedMintingContract {}

    /**
     * A missing or mistyped field fails its cast with an exception; only type, code and
     * description may be null.
     */
    override fun getAttachments() = (contract.get("definition.data.attachments") as List<*>).map {
        val b = it as Binder
        ProtectedFileAttachment(
            b["file_name"] as String, (b["file_size"] as Number).toLong(), ZonedDateTime.parse(b["created_at"] as String),
            HashId.withDigest(Base64u.decodeCompactString(b["signature"] as String)),
            b["type"] as String?, b["code"] as String?, b["description"] as String?
        )
    }

    /**
     * runBlocking holds the calling thread until registration ends; any result other than Success
     * gives false.
     */
    override fun register(xNetwork: XNetwork) = runBlocking { xNetwork.register(getPacked()) } == XRegistrationResult.Success
}
