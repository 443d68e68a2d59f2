/*
 * Adapts a no-argument callback to a listener that takes the Void? result and ignores it.
 */
package com.vallelio.yoneticim

internal class CancelManualCollectionSuccess(
    private val onSuccess: () -> Unit
) : (Void?) -> Unit {
    override fun invoke(result: Void?) {
        onSuccess()
    }
}
