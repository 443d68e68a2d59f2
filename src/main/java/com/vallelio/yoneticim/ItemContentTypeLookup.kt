/*
 * Maps a list index to the content type for the apartment at that position.
 */
package com.vallelio.yoneticim

class ItemContentTypeLookup(
    private val contentType: (ApartmentRecord) -> Any?,
    private val items: List<ApartmentRecord>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
