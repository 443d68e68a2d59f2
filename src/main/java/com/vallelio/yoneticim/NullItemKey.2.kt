package com.vallelio.yoneticim

// Default item key: every item maps to no key
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returning Nothing? lets it fit any function type with a nullable result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
