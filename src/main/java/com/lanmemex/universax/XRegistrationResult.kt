package com.lanmemex.universax

import com.lanmemex.universa.ErrorRecord

/**
 * The final result of registering an item against the Universa Concord.
 */
sealed class XRegistrationResult {
    /**
     * Final success.
     */
    object Success: XRegistrationResult()

    /**
     * Final failure as read from the first negative consensus node voting.
     * @param [errors] the list of [ErrorRecord]
     */
    data class Failure(val errors: List<ErrorRecord>): XRegistrationResult()
}
