/*
 * Uploads one file, with its type, expiry date and ID number, to the remittance upload endpoint
 * and reports progress, failure or the parsed result to a callback on the main thread. upload
 * starts the request only when a file is given. The file body is the compressed image bytes from
 * ImageCompressor. A response counts as success only when its JSON code is 200, and then its
 * result object is parsed into a PodCastFileUploadBean.
 */
package com.belvelio.sasa.remit.util

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.belvelio.sasa.common.base.BaseApplication
import com.belvelio.sasa.common.filehttp.core.ApiResp
import com.belvelio.sasa.common.filehttp.core.NetworkEngine
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback
import com.belvelio.sasa.common.http.gson.GsonProvider
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.ImageCompressor
import com.belvelio.sasa.common.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * 文件上传器
 */
class RemitFileUploader(
    private val fileType: String?,
    private val file: File?,
    private val expiryDate: String?,
    private val idNumber: String?,
    private val callback: PodCastFileUploadCallback?
) {
    /**
     * Bound to the main looper, so callbacks raised on network threads are delivered on the UI
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the call returned by execute for this upload.
     */
    private var uploadCall: Call? = null
    // 上传文件
    fun upload() {
        // With no file, nothing is sent and the callback is never invoked.
        if (file == null) return
        startUpload()
    }

    private fun startUpload() {
        // 使用自定义的 API 请求
        val apiReq = UploadApiReq("/api-trade/api-trade/cpgremit/uploadFile", 2)
            .setParam("authToken", RemitSp.getInstance().token)
            .setParam("areaCode", CookiesSP.getCookies().mobileCode)
            .setParam("authToken", RemitSp.getInstance().token)
            .setParam("fileName", file!!.name)
            .setParam("fileType", fileType)
            .setParam("file", readFileBytes())
            .setParam("expiryDate", expiryDate)
            .setParam("idNumber", idNumber).apply {
                setFileName(file.name)
            }

        uploadCall = NetworkEngine.getInstance(
            BaseApplication.context
        ).execute(apiReq, object : ApiResp {
            override fun onProgress(current: Long, total: Long, done: Boolean) {
                if (callback != null) {
                    mainHandler.post(Runnable {
                        // The done flag is recomputed from current and total instead of taken from
                        // the engine's argument.
                        callback.onMainProgress(current, total, current >= total)
                    })
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                // Failures whose message mentions "Canceled" are dropped without notifying the
                // callback; every other failure reports code -1 with the exception text.
                if (!TextUtils.isEmpty(e.message) && e.message!!.contains("Canceled")) {
                    return
                }
                if (callback != null) {
                    mainHandler.post(Runnable { callback.onMainFailure(-1, e.toString()) })
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseData = response.body()!!.string()

                // An unparsable body falls back to an empty object. That object lacks "code", so
                // the lookup below throws, code stays -1 and the upload is reported as failed with
                // an empty message.
                val repJson = try {
                    Gson().fromJson(responseData, JsonObject::class.java)
                } catch (e: Exception) {
                    LogUtils.logFormatted("MultiPartUploadManager上传服务器报错")
                    Gson().fromJson("{}",JsonObject::class.java)
                }

                var code = -1
                var msg = ""
                try {
                    code = repJson!!["code"].asInt
                    msg = repJson["msg"].asString
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Any code other than 200, including -1 from a missing or unreadable field, goes
                // to onMainFailure with the server's msg.
                if (code != 200) {
                    mainHandler.post(Runnable {
                        callback?.onMainFailure(code, msg)
                    })
                    return
                }else{
                    // 解析成功
                    val fileUploadBean = GsonProvider.create2().fromJson<PodCastFileUploadBean>(
                        repJson!!["result"].asJsonObject.toString(),
                        PodCastFileUploadBean::class.java
                    )
                    mainHandler.post(Runnable { callback?.onMainResponse(fileUploadBean) })
                }
            }
        })
    }

    // 读取要上传的文件内容
    private fun readFileBytes(): ByteArray? {
        // If compression throws, null is returned and set as the file parameter.
        try {
            val imageCompressor = ImageCompressor(file!!.absolutePath, null)
            return imageCompressor.compressToBytes()
        } catch (e: Exception) {
            return null
        }
    }
}
