/*
 * Receives an upload's result: the DriveFile array, or an error message.
 */
package com.belvelio.sasa.main.business.google.client.callback;

import com.belvelio.sasa.main.business.google.client.model.DriveFile;

public interface UploadCallback {
  void onSuccess(DriveFile[] driveFiles);
  void onError(String errorMessage);
}
