package com.vallelio.yoneticim

/**
 * Yields null for every index, whatever argument is passed.
 */
internal object IncomeItemsDefaultKey : (Any) -> Nothing? {
    override fun invoke(index: Any): Nothing? = null
}
