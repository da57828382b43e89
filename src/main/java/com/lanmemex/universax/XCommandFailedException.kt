/*
 * Throwable, not Exception, carrying an optional XErrorRecord that is null unless one is passed.
 */
package com.lanmemex.universax

class XCommandFailedException(
    val error: XErrorRecord? = null
): Throwable()
