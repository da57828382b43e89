// Stand-in for the network library's HashId: a composite SHA-512 and SHA3-256 digest.
package com.lanmemex.universa

import net.sergeych.utils.Base64u
import java.security.MessageDigest

class HashId private constructor(val digest: ByteArray) {

    class CompositeDigest {
        private val parts = listOf(MessageDigest.getInstance("SHA-512"), MessageDigest.getInstance("SHA3-256"))

        fun update(bytes: ByteArray, offset: Int, length: Int) = parts.forEach { it.update(bytes, offset, length) }

        fun digest() = parts.fold(ByteArray(0)) { all, d -> all + d.digest() }
    }

    override fun equals(other: Any?) = other is HashId && digest.contentEquals(other.digest)

    override fun hashCode() = digest.contentHashCode()

    override fun toString() = Base64u.encodeCompactString(digest)

    companion object {
        fun withDigest(digest: ByteArray) = HashId(digest)

        fun of(data: ByteArray) = withDigest(CompositeDigest().apply { update(data, 0, data.size) }.digest())
    }
}
