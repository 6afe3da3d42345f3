package com.lansano.otpublishers.headless.UI.fragment

import androidx.lifecycle.ViewModelStoreOwner

// Supplies the view model store owner returned by the given producer
class StoreOwnerLambda(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    /**
     * Calls the producer on every invocation; no owner is cached here.
     */
    override fun invoke(): ViewModelStoreOwner = producer()
}
