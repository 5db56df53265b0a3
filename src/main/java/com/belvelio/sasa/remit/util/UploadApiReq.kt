/*
 * Sends uploads to the referer host plus the fixed upload path, whatever path argument is given.
 */
package com.belvelio.sasa.remit.util

import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl

class UploadApiReq(path: String?, type: Int) : ApiReqImpl(path, type) {
    override fun getApiBaseUrl(): String {
        return AppConfig.referer + "/api-trade/api-trade/cpgremit/uploadFile";
    }
}
