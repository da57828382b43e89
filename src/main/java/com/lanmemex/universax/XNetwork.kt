package com.lanmemex.universax

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.universa.HashId
import java.time.ZonedDateTime

/**
 * Universa Concord. Client object for networks.
 */
abstract class XNetwork {

    data class NetworkApproval(
        val hashId: HashId,
        val meanTime: ZonedDateTime,
        val stdevInSeconds: Float,
        val trustLevel: Float,
    )


    /**
     * Get network approvals for the item. Waits for node trust level to be reached so contract to be approved.
     * @param [hashId] to ask approvals about
     * @param [requiredTrustLevel] much of the nodes has acquired this trust. notifications come with 3-5s variation as XNetwork settings
     * @return [XNetwork.NetworkApproval]
     */
    abstract suspend fun getNetworkApproval(hashId: HashId, requiredTrustLevel: Float = 0.75f): NetworkApproval

    /**
     * Get network approvals for the item. Waits for node trust level to be reached so contract to be approved.
     * @param [hid] to ask approvals about
     * @param [requiredTrustLevel] much of the nodes has acquired this trust. notifications come with 3-5s variation as XNetwork settings
     * @return [XNetwork.NetworkApproval]
     */
    suspend fun getNetworkApproval(hid: WithHashId, requiredTrustLevel: Float = 0.75f) =
        getNetworkApproval(hid.hashId, requiredTrustLevel)

    /**
     * Callers must handle both Success and the Failure that carries the error records, since the
     * sealed class has only these two.
     */
    abstract suspend fun register(packedBinary: ByteArray): XRegistrationResult

    /**
     * Callable as XNetwork.connect(); topologyName defaults to "mainnet" but connectionKey has no
     * default, so callers must pass it, even as null.
     */
    companion object {
        /**
         * @param [topologyName] specified net topology. Currently there is only "mainnet" available and this is a
         * string parameter for further extension.
         * @param [connectionKey] is your private key for direct login to a nodes
         */
        suspend fun connect(topologyName: String = "mainnet",connectionKey: PrivateKey?): XNetwork {
            val topology = Topology.build(topologyName)
            // The key is handed on unchanged, and the returned object is the concrete
            // implementation built for the resolved topology.
            return XNetworkImpl(topology,connectionKey)
        }
    }
}
