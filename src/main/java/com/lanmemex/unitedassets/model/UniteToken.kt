package com.lanmemex.unitedassets.model

import com.lanmemex.unitedassets.unite.MintingContract
import com.lanmemex.unitedassets.unite.TokenInfo

/**
 * A token exposes the same amount, contract, time and packed data as TokenInfo.
 */
abstract class UniteToken: TokenInfo {

    companion object {
        // This function unpacks binary to the helper structure
        // and checks it against contract (all inclusions check) and
        // creates token object
        fun unpackAndCheck(packed: ByteArray): UniteToken {
            val minting = MintingContract.unpack(packed)
            check(minting.getUniversaContract().check()) { "the packed item is not a valid token" }
            return minting.getToken()
        }
    }
}
