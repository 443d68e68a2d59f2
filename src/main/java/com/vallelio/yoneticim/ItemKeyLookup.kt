/*
 * Maps a list index to the key for the apartment at that position.
 */
package com.vallelio.yoneticim

class ItemKeyLookup(
    private val key: (ApartmentRecord) -> Any,
    private val items: List<ApartmentRecord>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
