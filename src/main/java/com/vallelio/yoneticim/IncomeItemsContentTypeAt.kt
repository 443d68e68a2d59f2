package com.vallelio.yoneticim

internal class IncomeItemsContentTypeAt(
    val contentType: (Any) -> Any?,
    val items: List<IncomeRecord>
) : (Any) -> Any? {
    /**
     * The index arrives boxed as Any; a non-Number throws ClassCastException.
     */
    override fun invoke(index: Any): Any? = invoke((index as Number).toInt())
    fun invoke(index: Int): Any? = contentType(items[index])
}
