/*
 * Contract for types that expose a HashId through a read-only hashId property.
 */
package com.lanmemex.universax

import com.lanmemex.universa.HashId

interface WithHashId {

    val hashId: HashId

}
