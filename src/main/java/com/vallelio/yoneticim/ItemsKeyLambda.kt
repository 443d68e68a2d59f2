/*
 * Adapts a per-record key function to index lookup; index must be within items.
 */
package com.vallelio.yoneticim

/** Verilen sıradaki öğenin anahtarını döndürür */
class ItemsKeyLambda(
    private val key: (ApartmentRecord) -> Any,
    private val items: List<ApartmentRecord>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
