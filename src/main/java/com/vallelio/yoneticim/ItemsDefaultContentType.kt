package com.vallelio.yoneticim

/** İçerik tipi yok: her öğe için null döner */
object ItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
