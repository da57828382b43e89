/*
 * Lifecycle states of a stored transaction; new records start as DRAFT.
 */
package com.lanmemex.universax.contract

enum class TransactionEntityState {
    DRAFT,
    APPROVED,
    DECLINED
}
