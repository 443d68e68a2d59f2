package com.vallelio.yoneticim

internal class IncomeItemsKeyAt(
    val key: (Any) -> Any?,
    val items: List<IncomeRecord>
) : (Any) -> Any? {
    /**
     * The index arrives boxed as Any; a non-Number throws ClassCastException.
     */
    override fun invoke(index: Any): Any? = invoke((index as Number).toInt())
    fun invoke(index: Int): Any? = key(items[index])
}
