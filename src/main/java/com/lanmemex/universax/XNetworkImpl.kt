/*
 * Runs XNetwork operations against every node of a topology over HTTP. A Node logs in on its first
 * command and caches a nonce and session key. Each later command posts its body with that nonce
 * and an HMAC-SHA256 of the body, then decodes the reply into an ItemState. register needs every
 * node to approve. getNetworkApproval polls all nodes until enough of them report an approval
 * time.
 */
package com.lanmemex.universax

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.universa.ErrorRecord
import com.lanmemex.universa.HashId
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.sergeych.boss_serialization.BossDecoder
import net.sergeych.boss_serialization.BossEncoder
import net.sergeych.utils.Base64u
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.sqrt

/**
 * The XNetwork over HTTP to the first direct URL of each node of the topology. Each node is
 * logged in to once, on its first command; a null key logs in with a key made for this connection.
 */
class XNetworkImpl(topology: Topology, connectionKey: PrivateKey?) : XNetwork() {

    /** An item's state at one node, as its commands answer it. */
    @Serializable
    data class ItemState(
        val state: String,
        @SerialName("approved_at") val approvedAt: String? = null,
        val errors: List<ErrorRecord> = emptyList(),
    )

    /**
     * Made once per network object, so every node sees the same login key.
     */
    private val key = connectionKey ?: PrivateKey(2048)
    private val http = HttpClient.newHttpClient()
    /**
     * No network traffic happens here; an item without direct URLs makes first() throw
     * NoSuchElementException.
     */
    private val nodes = topology.items.map { Node(it.directUrls.first()) }

    private inner class Node(val url: String) {
        /**
         * Set by the first command and reused by all later ones; this class never resets it.
         */
        private var session: Pair<ByteArray, SessionKeyData>? = null

        private suspend fun post(command: String, body: ByteArray, headers: Map<String, String> = mapOf()): ByteArray {
            val request = HttpRequest.newBuilder(URI("$url/$command")).POST(HttpRequest.BodyPublishers.ofByteArray(body))
            headers.forEach { (name, value) -> request.header(name, value) }
            return http.sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray()).await().body()
        }

        suspend fun command(name: String, argument: ByteArray): ItemState {
            val (nonce, sessionKey) = session ?: login().also { session = it }
            // The MAC covers exactly the bytes posted as the body; algorithm here is the Mac's own
            // name, HmacSHA256.
            val hmac = Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(sessionKey.simmetricKey, algorithm)); doFinal(argument)
            }
            val response = XResponse.deserialize<CommandResponse>(post(name, argument, mapOf(
                "X-Client-Nonce" to Base64u.encodeCompactString(nonce), "X-Hmac" to Base64u.encodeCompactString(hmac))
            )).response
            // An error takes precedence over any result; a response with neither throws the bare
            // exception below.
            response.error?.let { throw XCommandFailedException(it) }
            return BossDecoder.decodeFrom(response.result ?: throw XCommandFailedException())
        }

        private suspend fun login(): Pair<ByteArray, SessionKeyData> {
            val token = XResponse.deserialize<GetTokenResponseData>(
                post("connect", BossEncoder.encode(ConnectParams(key.publicKey.pack(), 1)))
            ).response
            // The token is decrypted with the private key and paired with the nonce the node
            // returned.
            return token.clientNonce to SessionKeyData(key.decrypt(token.encryptedToken))
        }
    }

    override suspend fun register(packedBinary: ByteArray): XRegistrationResult {
        // Nodes are asked one after another, and one that throws stops the rest from being asked.
        val states = nodes.map { it.command("register", packedBinary) }
        // If the nodes answer APPROVED, DECLINED and PENDING in that order, the DECLINED node's
        // errors form the Failure, and that list may be empty; with no nodes at all the result is
        // Success.
        return states.firstOrNull { it.state != "APPROVED" }?.let { XRegistrationResult.Failure(it.errors) }
            ?: XRegistrationResult.Success
    }

    override suspend fun getNetworkApproval(hashId: HashId, requiredTrustLevel: Float): NetworkApproval {
        while (true) {
            val seconds = nodes.mapNotNull { node ->
                node.command("state", hashId.toString().encodeToByteArray()).approvedAt
                    ?.let { ZonedDateTime.parse(it).toInstant().toEpochMilli() / 1000.0 }
            }
            // If 3 of 4 nodes report a time, the level is 0.75; at least one report is needed even
            // when the required level is 0.
            val trustLevel = seconds.size.toFloat() / nodes.size
            if (seconds.isNotEmpty() && trustLevel >= requiredTrustLevel) {
                val mean = seconds.average()
                // This is the population deviation in seconds: times 100.0 and 102.0 give a mean
                // of 101.0 and a stdev of 1.0.
                val stdev = sqrt(seconds.sumOf { (it - mean) * (it - mean) } / seconds.size)
                // The time is given in the system default zone, not in the zone the nodes
                // reported.
                val meanTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli((mean * 1000).toLong()), ZoneId.systemDefault())
                return NetworkApproval(hashId, meanTime, stdev.toFloat(), trustLevel)
            }
            // There is no retry limit: only success, an exception or cancellation of the coroutine
            // ends the loop.
            delay(500)
        }
    }
}
