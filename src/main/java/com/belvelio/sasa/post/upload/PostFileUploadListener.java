/*
 * Callbacks through which FileUploader reports an upload's percent progress, resulting file beans
 * or failure.
 */
package com.belvelio.sasa.post.upload;

import com.belvelio.sasa.post.business.bean.FileInfoBean;

import java.util.List;

public interface PostFileUploadListener {

    void onUploadSuccess(List<FileInfoBean> fileInfoList);

    void onUploadProgress(int index, int progress);

    void onUploadFailure(int index);

}
