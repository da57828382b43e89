package com.lanmemex.unitedassets.unite

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.unitedassets.model.UniteToken
import com.lanmemex.universax.ProtectedFileAttachment
import com.lanmemex.universax.XNetwork
import java.math.BigDecimal

/**
 * This is minting contract (helper) structure that is used to issue
 * unite token.
 */
abstract class MintingContract: TokenInfo {

    /**
     * The token issued by this minting contract shares its TokenInfo data.
     */
    abstract fun getToken(): UniteToken

    /**
     * Attachments are carried as size-and-hash metadata, not file contents.
     */
    abstract fun getAttachments(): Collection<ProtectedFileAttachment>

    abstract fun register(xNetwork: XNetwork): Boolean

    companion object {
        fun create(amount: BigDecimal, attachments: Collection<ProtectedFileAttachment>, keys: Collection<PrivateKey>): MintingContract {
            TODO()
        }
        fun unpack(packed: ByteArray): MintingContract {
            TODO()
        }
    }
}
