/*
 * Runs a RemitFileUploader's upload() when the Observable is subscribed, on the subscribing
 * scheduler, and emits no items.
 */
package com.belvelio.sasa.remit.view.profile

import com.belvelio.sasa.remit.util.RemitFileUploader
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class UploadSubscriber(val upload: RemitFileUploader) : ObservableOnSubscribe<Any> {
    override fun subscribe(e: ObservableEmitter<Any>) {
        upload.upload()
    }
}
