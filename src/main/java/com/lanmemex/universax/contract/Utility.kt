/*
 * Tests whether two contracts could be joined by rehearsing the join with throwaway keys.
 * Revisions of both get the split-join role moved to utilityKey and are sealed. A third revision
 * of the first then revokes the second, carries the summed field and passes the role to
 * utilityKey2, and its check() result is the answer.
 */
package com.lanmemex.universax.contract

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.universa.contract.Contract
import com.lanmemex.universa.contract.roles.SimpleRole
import net.sergeych.tools.Binder
import java.math.BigDecimal

class Utility {
    companion object {
        /**
         * Throwaway keys made when the companion is first used; trial revisions are signed with
         * utilityKey.
         */
        var utilityKey = PrivateKey(2048)
        var utilityKey2 = PrivateKey(2048)

        // Tries to build and check a trial join of both contracts; any failure means they are not joinable.
        fun isJoinable(c1: Contract,
                       c2: Contract,
                       field: String = "state.data.amount",
                       splitJoinRole: String = "owner"): Boolean {

            try {
                val c1Rev = c1.createRevision(utilityKey)
                val c2Rev = c2.createRevision(utilityKey)

                // owner uses setOwnerKeys; any other role name gets a new SimpleRole added to each
                // revision.
                if (splitJoinRole == "owner") {
                    c1Rev.setOwnerKeys(utilityKey.publicKey.longAddress)
                    c2Rev.setOwnerKeys(utilityKey.publicKey.longAddress)
                } else {
                    val keys = setOf(utilityKey.publicKey.longAddress)
                    val role1 = SimpleRole(splitJoinRole, c1Rev, keys)
                    val role2 = SimpleRole(splitJoinRole, c2Rev, keys)
                    c1Rev.addRole(role1)
                    c2Rev.addRole(role2)
                }

                c1Rev.seal()
                c2Rev.seal()

                val total = c1Rev.createRevision(utilityKey)
                total.addRevokingItems(c2Rev)
                // Both values must be strings BigDecimal can parse, e.g. "10.5" plus "4.5" stores
                // "15.0"; anything else throws, giving false.
                total.set(field, Binder.of("data", BigDecimal(c1Rev.get(field) as String).add(BigDecimal(c2Rev.get(field) as String)).toString()))

                if (splitJoinRole == "owner") {
                    total.setOwnerKeys(utilityKey2.publicKey.longAddress)
                } else {
                    val keys = setOf(utilityKey2.publicKey.longAddress)
                    val role = SimpleRole(splitJoinRole, total, keys)
                    total.addRole(role)
                }

                total.seal()

                return total.check()

            } catch (e: Exception) {
                return false
            }

        }
    }
}
