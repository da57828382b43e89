// Stand-in for the network's nodes: one small HTTP server on 127.0.0.1 per item of the "mainnet"
// topology. It logs clients in, and registers items after checking them with the Contract stand-in.
package com.lanmemex.universa.node

import com.lanmemex.crypto.PublicKey
import com.lanmemex.universa.ErrorRecord
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import com.lanmemex.universax.*
import com.lanmemex.universax.XNetworkImpl.ItemState
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import net.sergeych.boss_serialization.BossDecoder
import net.sergeych.boss_serialization.BossEncoder
import net.sergeych.boss_serialization.decodeBossStruct
import net.sergeych.utils.Base64u
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object StandInNetwork {
    private val nodes by lazy { Topology.build("mainnet").items.map { Node(URI(it.directUrls.first()).port) } }

    /** Starts the nodes once per process. */
    fun start() = nodes.size

    @JvmStatic
    fun main(args: Array<String>) {
        println("${start()} stand-in nodes listening")
        Thread.currentThread().join()
    }

    private class Node(port: Int) {
        private val random = SecureRandom()
        private val sessions = ConcurrentHashMap<String, ByteArray>()
        private val items = ConcurrentHashMap<HashId, ItemState>()

        init {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { exchange -> exchange.use { reply(it, answer(it)) } }
                start()
            }
        }

        private fun reply(exchange: HttpExchange, body: ByteArray) {
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }

        private fun answer(exchange: HttpExchange): ByteArray {
            val body = exchange.requestBody.readBytes()
            val command = exchange.requestURI.path.trim('/')
            if (command == "connect") {
                val params = BossDecoder.decodeFrom<ConnectParams>(decodeBossStruct(body))
                val nonce = ByteArray(16).also(random::nextBytes)
                val sessionKey = ByteArray(32).also(random::nextBytes)
                sessions[Base64u.encodeCompactString(nonce)] = sessionKey
                val token = GetTokenResponseData(nonce, PublicKey(params.clientKey).encrypt(sessionKey))
                return BossEncoder.encode(XResponse("ok", token))
            }
            val sessionKey = sessions[exchange.requestHeaders.getFirst("X-Client-Nonce") ?: ""]
            val hmac = sessionKey?.let {
                Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(it, algorithm)); doFinal(body) }
            }
            val state = when {
                hmac == null || !MessageDigest.isEqual(hmac, exchange.requestHeaders.getFirst("X-Hmac")
                    ?.let(Base64u::decodeCompactString)) -> return refuse("NOT_LOGGED_IN", "no such session")
                command == "register" -> register(body)
                command == "state" -> items[HashId.withDigest(Base64u.decodeCompactString(body.decodeToString()))]
                    ?: ItemState("UNDEFINED")
                else -> return refuse("UNKNOWN_COMMAND", command)
            }
            return BossEncoder.encode(XResponse("ok", CommandResponse(BossEncoder.encodeToStruct(state))))
        }

        private fun refuse(error: String, message: String) =
            BossEncoder.encode(XResponse("error", CommandResponse(error = XErrorRecord(error, message))))

        private fun register(packed: ByteArray): ItemState {
            val id = HashId.of(packed)
            val state = try {
                if (Contract.fromPackedTransaction(packed).check()) ItemState("APPROVED", ZonedDateTime.now().toString())
                else ItemState("DECLINED", errors = listOf(ErrorRecord("BAD_SIGNATURE", id.toString(), "check failed")))
            } catch (e: Exception) {
                ItemState("DECLINED", errors = listOf(ErrorRecord("BAD_VALUE", id.toString(), "unreadable item: $e")))
            }
            items[id] = state
            return state
        }
    }
}
