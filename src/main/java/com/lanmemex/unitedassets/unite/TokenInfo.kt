package com.lanmemex.unitedassets.unite

import com.lanmemex.universa.contract.Contract
import com.lanmemex.universax.WithHashId
import java.math.BigDecimal
import java.time.ZonedDateTime

/**
 * The helper struct to subclasses of the contract that helps on unpacking
 * and checking contracts.
 *
 * the token is always a universa contract, therefore, it have all standard
 * contract properties.
 */
interface TokenInfo: WithHashId {

    /**
     * BigDecimal keeps amounts exact, with no binary rounding of fractions.
     */
    fun getAmount(): BigDecimal

    fun getUniversaContract(): Contract

    fun getCreatedAt(): ZonedDateTime

    /**
     * These are the packed binary bytes, the input form the unpack helpers take.
     */
    fun getPacked(): ByteArray

}
