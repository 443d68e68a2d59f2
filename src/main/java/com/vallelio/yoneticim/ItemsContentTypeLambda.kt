package com.vallelio.yoneticim

/** Verilen sıradaki öğenin içerik tipini döndürür */
class ItemsContentTypeLambda(
    private val contentType: (ApartmentRecord) -> Any?,
    private val items: List<ApartmentRecord>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
