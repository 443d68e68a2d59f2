package com.vallelio.yoneticim

// Default item key: every item maps to no key
/**
 * Key function that gives every item a null key, whatever its value.
 */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returning Nothing? lets it fit any function type with a nullable result.
     */
    override fun invoke(value: Any?): Nothing? = null
}
