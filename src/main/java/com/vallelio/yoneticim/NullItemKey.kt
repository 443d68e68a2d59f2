package com.vallelio.yoneticim

/**
 * Key function that gives every item a null key, whatever its value.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
