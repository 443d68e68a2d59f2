/*
 * Gives every list item a null content type.
 */
package com.vallelio.yoneticim

object ReceivablesNullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
