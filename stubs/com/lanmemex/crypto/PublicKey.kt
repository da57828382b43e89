// Stand-in for the crypto library's PublicKey: an X.509-packed RSA public key.
package com.lanmemex.crypto

import net.sergeych.utils.Base64u
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class PublicKey(private val packed: ByteArray) {
    private val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(packed))

    fun pack() = packed

    /** The same key always gives the same address, so addresses can be stored and compared. */
    val longAddress: String = Base64u.encodeCompactString(MessageDigest.getInstance("SHA-256").digest(packed))

    fun verify(data: ByteArray, signature: ByteArray): Boolean =
        Signature.getInstance("SHA256withRSA").run { initVerify(key); update(data); verify(signature) }

    fun encrypt(data: ByteArray): ByteArray =
        Cipher.getInstance("RSA/ECB/OAEPPadding").run { init(Cipher.ENCRYPT_MODE, key); doFinal(data) }
}
