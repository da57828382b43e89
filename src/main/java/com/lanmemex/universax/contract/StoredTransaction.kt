/*
 * Record pairing a transaction's raw bytes and root id with its state, created ids and revoked
 * ids.
 */
package com.lanmemex.universax.contract

import com.lanmemex.universa.HashId

data class StoredTransaction(
        var rootId: HashId,
        var transaction: ByteArray,
        var type: String? = null,
        var state: TransactionEntityState = TransactionEntityState.DRAFT,
        var newItems: Set<HashId>,
        var revokingItems: Set<HashId>
)
