// Stand-in for the crypto library's PrivateKey: an RSA key pair from java.security.
package com.lanmemex.crypto

import java.security.KeyPairGenerator
import java.security.Signature
import javax.crypto.Cipher

class PrivateKey(bits: Int) {
    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(bits) }.genKeyPair()

    val publicKey = PublicKey(pair.public.encoded)

    fun sign(data: ByteArray): ByteArray =
        Signature.getInstance("SHA256withRSA").run { initSign(pair.private); update(data); sign() }

    fun decrypt(data: ByteArray): ByteArray =
        Cipher.getInstance("RSA/ECB/OAEPPadding").run { init(Cipher.DECRYPT_MODE, pair.private); doFinal(data) }
}
