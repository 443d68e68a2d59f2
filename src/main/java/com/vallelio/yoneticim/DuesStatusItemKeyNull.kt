/*
 * A key function that ignores its item and always returns null.
 */
package com.vallelio.yoneticim

object DuesStatusItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
