/*
 * Serializable record of one numbered, named topology entry with its domain URLs, direct URLs and
 * a key kept as a compact base64 string. fromBinder builds an item from a Binder by re-encoding
 * the binary key into that string form. publicKey decodes the string back on each read, so nothing
 * decoded is cached in the item.
 */
package com.lanmemex.universax

import com.lanmemex.crypto.PublicKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.sergeych.tools.Binder
import net.sergeych.utils.Base64u

@Serializable
data class TopologyItem(
    val number: Int,
    val name: String,
    @SerialName("domain_urls") val domainUrls: List<String>,
    @SerialName("direct_urls") val directUrls: List<String>,
    val key: String
) {

    /**
     * Two items are equal only when all five fields match, and the lists must hold equal elements
     * in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TopologyItem

        if (number != other.number) return false
        if (name != other.name) return false
        if (domainUrls != other.domainUrls) return false
        if (directUrls != other.directUrls) return false
        if (key != other.key) return false

        return true
    }

    /**
     * Folds the same five fields as equals with the 31 multiplier, so equal items always hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = number
        result = 31 * result + name.hashCode()
        result = 31 * result + domainUrls.hashCode()
        result = 31 * result + directUrls.hashCode()
        result = 31 * result + key.hashCode()
        return result
    }

    // decoded from the compact base64 key on each access
    val publicKey: PublicKey
        get() = PublicKey(Base64u.decodeCompactString(key))

    companion object {

        // Number and name use the throwing getters, so a Binder missing either fails here, and the
        // binary key is stored re-encoded for publicKey to decode.
        fun fromBinder(it: Binder): TopologyItem {
            return TopologyItem(
                number = it.getIntOrThrow("number"),
                name = it.getStringOrThrow("name"),
                directUrls = it.getList<String>("direct_urls", null ).toList(),
                domainUrls = it.getList<String>("domain_urls", null ).toList(),
                key = Base64u.encodeCompactString(it.getBinary("key")),
            )

        }
    }
}
