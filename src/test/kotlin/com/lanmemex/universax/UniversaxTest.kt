/*
 * Tests attachment checking, TopologyItem parsing from a Binder, XResponse decoding and
 * Utility.isJoinable on amounts. It also runs a full register-and-approve round through
 * XNetwork.connect to the nodes started by StandInNetwork.
 */
package com.lanmemex.universax

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.universa.contract.Contract
import com.lanmemex.universa.node.StandInNetwork
import com.lanmemex.universax.contract.Utility
import kotlinx.coroutines.runBlocking
import net.sergeych.tools.Binder
import net.sergeych.utils.Base64u
import java.io.File
import java.time.Duration
import java.time.ZonedDateTime
import kotlin.test.*

class UniversaxTest {
    private val key = PrivateKey(1024)

    @Test
    fun attachmentChecksFileAndStream() {
        // Byte i holds i.toByte(), so byte 500 holds -12 (500 minus 512), and setting it to 1
        // changes the content.
        val file = File.createTempFile("attachment", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(1000) { it.toByte() }) }
        val attachment = ProtectedFileAttachment.fromFile(file, "doc")
        assertTrue(attachment.check(file))
        assertFalse(attachment.check(file.readBytes().also { it[500] = 1 }.inputStream()))
        // fileSize must equal the full stream length, here exactly 65536 bytes.
        assertEquals(65536L, ProtectedFileAttachment.fromStream("x", ByteArray(65536).inputStream()).fileSize)
    }

    @Test
    fun topologyItemFromBinder() {
        val packed = key.publicKey.pack()
        val binder = Binder.of("number", 2, "name", "n2", "direct_urls", listOf("http://127.0.0.1:1"), "domain_urls", listOf<String>())
        // The same binder is mutated: the key is added here and the name is removed below.
        val item = TopologyItem.fromBinder(binder.apply { put("key", packed) })
        // The key is held as Base64u text of the packed public key, and publicKey packs back to
        // the same bytes.
        assertEquals(TopologyItem(2, "n2", listOf(), listOf("http://127.0.0.1:1"), Base64u.encodeCompactString(packed)), item)
        assertContentEquals(packed, item.publicKey.pack())
        assertFailsWith<IllegalArgumentException> { TopologyItem.fromBinder(binder.apply { remove("name") }) }
    }

    @Test
    fun responseDecodes() {
        val packed = """{"result":"ok","response":{"error":"E","message":"m"}}""".encodeToByteArray()
        assertEquals(XResponse("ok", XErrorRecord("E", "m")), XResponse.deserialize<XErrorRecord>(packed))
        // A response without its response part must fail to decode.
        assertFails { XResponse.deserialize<XErrorRecord>("""{"result":"ok"}""".encodeToByteArray()) }
    }

    @Test
    fun joinableByAmount() {
        // This contract is owned by key, and state.data.amount is set only when an amount is
        // given.
        fun sealed(amount: String?) = Contract(listOf(key)).apply {
            amount?.let { set("state.data.amount", Binder.of("data", it)) }
            seal()
        }
        assertTrue(Utility.isJoinable(sealed("1.5"), sealed("2.25")))
        assertTrue(Utility.isJoinable(sealed("1.5"), sealed("2.25"), splitJoinRole = "splitjoin"))
        // A contract without an amount is not joinable with one that has an amount.
        assertFalse(Utility.isJoinable(sealed("1.5"), sealed(null)))
    }

    @Test
    fun registerAndApprove() = runBlocking {
        StandInNetwork.start()
        // "testnet" must be rejected as a name with no topology.
        assertFailsWith<IllegalArgumentException> { XNetwork.connect("testnet", key) }
        val network = XNetwork.connect("mainnet", key)
        val contract = Contract(listOf(key)).apply { seal() }
        assertEquals(XRegistrationResult.Success, network.register(contract.packedTransaction))
        val approval = network.getNetworkApproval(contract.id)
        // Every node approved, so the fraction is 1.0.
        assertEquals(1.0f, approval.trustLevel)
        assertEquals(contract.id, approval.hashId)
        // The mean approval time must be within 10 seconds of now, in either direction.
        assertTrue(Duration.between(approval.meanTime, ZonedDateTime.now()).abs().seconds < 10)
        val changed = contract.packedTransaction.copyOf().also { it[20]++ }
        // The cast throws if the changed item was accepted, which fails the test.
        assertTrue((network.register(changed) as XRegistrationResult.Failure).errors.isNotEmpty())
    }
}
