/*
 * Checks MintingContract on a 12.50 token with two text attachments. The tests confirm that
 * packing and unpacking keep its hash, amount, creation time and attachments, and that
 * UniteToken.unpackAndCheck rejects altered bytes. They also check that the token joins with
 * another contract and registers on the nodes started by StandInNetwork.
 */
package com.lanmemex.unitedassets

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.unitedassets.model.UniteToken
import com.lanmemex.unitedassets.unite.MintingContract
import com.lanmemex.universa.node.StandInNetwork
import com.lanmemex.universax.ProtectedFileAttachment
import com.lanmemex.universax.XNetwork
import com.lanmemex.universax.contract.Utility
import kotlinx.coroutines.runBlocking
import java.math.BigDecimal
import java.time.temporal.ChronoUnit
import kotlin.test.*

class UnitedAssetsTest {
    private val key = PrivateKey(1024)
    private val attachments = listOf("a", "b").map { ProtectedFileAttachment.fromStream(it, it.byteInputStream(), "text", "c", "d") }
    // Signed by key plus a second fresh key; the contract it is joined with below shares only key.
    private val minted = MintingContract.create(BigDecimal("12.50"), attachments, listOf(key, PrivateKey(1024)))

    // createdAt is compared only to the whole second, so sub-second differences cannot fail the
    // comparison.
    private fun fields(a: ProtectedFileAttachment) =
        listOf(a.fileName, a.fileSize, a.createdAt.truncatedTo(ChronoUnit.SECONDS), a.signature, a.type, a.code, a.description)

    @Test
    fun mintAndUnpack() {
        val unpacked = MintingContract.unpack(minted.getPacked())
        for (info in listOf(unpacked, minted.getToken())) {
            assertEquals(minted.hashId, info.hashId)
            assertEquals(BigDecimal("12.50"), info.getAmount())
            assertEquals(minted.getCreatedAt(), info.getCreatedAt())
        }
        assertEquals(attachments.map(::fields), unpacked.getAttachments().map(::fields))
    }

    @Test
    fun tokenIsChecked() {
        assertEquals(BigDecimal("12.50"), UniteToken.unpackAndCheck(minted.getPacked()).getAmount())
        // copyOf leaves minted's own packed bytes untouched while byte 20 of the copy is
        // incremented.
        assertFails { UniteToken.unpackAndCheck(minted.getPacked().copyOf().also { it[20]++ }) }
    }

    @Test
    fun mintedJoinsAndRegisters() {
        val other = MintingContract.create(BigDecimal.ONE, listOf(), listOf(key))
        assertTrue(Utility.isJoinable(minted.getUniversaContract(), other.getUniversaContract()))
        StandInNetwork.start()
        // Needs the nodes started on the line above; connect is given a null key.
        assertTrue(minted.register(runBlocking { XNetwork.connect("mainnet", null) }))
    }
}
