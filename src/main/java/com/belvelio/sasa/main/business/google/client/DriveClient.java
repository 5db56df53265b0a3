/*
 * Each public call queues its blocking Retrofit request on one single-thread executor, so calls
 * run one at a time in the order they were made. Results go through ResponseLogger, and a null
 * text from it counts as success; that choice picks the success or failure callback. checkLogin,
 * upload and download share run with a TransferListener, while listFiles repeats the pattern
 * because it also hands back files.
 */
package com.belvelio.sasa.main.business.google.client;

import android.os.Handler;
import android.os.Looper;

import com.belvelio.sasa.main.business.google.client.callback.TransferListener;
import com.belvelio.sasa.main.business.google.client.callback.UploadCallback;
import com.belvelio.sasa.main.business.google.client.model.DriveFile;
import com.belvelio.sasa.main.business.google.client.util.FileUtils2;
import com.belvelio.sasa.main.business.google.client.util.ResponseLogger;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Google Drive v3 REST client signed in with the account's OAuth token. Calls run on a worker
 * thread; every callback is delivered on the main thread.
 */
public class DriveClient {

    private static final String BASE_URL = "https://www.googleapis.com/";

    private final DriveApi api;
    /**
     * A single thread means a long download delays any later call until it finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DriveClient(final GoogleAccountCredential credential) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String token;
                    try {
                        // getToken may block while the token is fetched; interceptors here run on
                        // the executor thread, which keeps that off the main thread.
                        token = credential.getToken();
                    } catch (Exception e) {
                        // An interceptor may only throw IOException, so token errors are wrapped;
                        // they then reach run or listFiles as a failed call.
                        throw new IOException("Google token unavailable", e);
                    }
                    return chain.proceed(chain.request().newBuilder()
                            .header("Authorization", "Bearer " + token).build());
                })
                .build();
        // Gson maps JSON into FileList and DriveFile, while calls typed ResponseBody get the raw
        // body.
        api = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DriveApi.class);
    }

    /** Succeeds once the token is granted and Drive answers for the account. */
    public void checkLogin(TransferListener listener) {
        run(listener, "checkLogin", () -> {
            Response<ResponseBody> response = api.about("user").execute();
            // The body is never read, so it is closed at once to release the connection.
            closeQuietly(response.body());
            return ResponseLogger.logResponse("checkLogin", response);
        });
    }

    /** Lists the files (not in the bin) whose name contains nameContains. */
    public void listFiles(String nameContains, UploadCallback callback) {
        executor.execute(() -> {
            String error;
            DriveFile[] files = null;
            try {
                // Backslashes are doubled before quotes are escaped, so O'Neil becomes O\'Neil;
                // the other order would double the backslash just added. A null name throws here
                // and is reported as an error.
                String q = "name contains '" + nameContains.replace("\\", "\\\\").replace("'", "\\'")
                        + "' and trashed = false";
                // Only file ids and names are requested, and no page token is followed, so just
                // the first page of results comes back.
                Response<FileList> response = api.list(q, "files(id,name)", "drive").execute();
                error = ResponseLogger.logResponse("listFiles", response);
                if (error == null) {
                    // A success with no body or no files array yields an empty array, so onSuccess
                    // never gets null.
                    files = response.body() == null || response.body().files == null
                            ? new DriveFile[0] : response.body().files;
                }
            } catch (Exception e) {
                error = ResponseLogger.logFailure("listFiles", e);
            }
            // error is assigned in both try and catch, so it is copied to finals the posted lambda
            // can capture.
            final String message = error;
            final DriveFile[] result = files;
            mainHandler.post(() -> {
                if (message == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(message);
                }
            });
        });
    }

    /** Uploads the file under its own name into the folder parentId, or the root when empty. */
    public void upload(File file, String parentId, TransferListener listener) {
        run(listener, "upload", () -> {
            JsonObject metadata = new JsonObject();
            metadata.addProperty("name", file.getName());
            if (parentId != null && !parentId.isEmpty()) {
                JsonArray parents = new JsonArray();
                parents.add(parentId);
                metadata.add("parents", parents);
            }
            // Drive's multipart upload takes the JSON metadata as the first part and the file
            // content as the second.
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MediaType.parse("multipart/related"))
                    .addPart(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                            new Gson().toJson(metadata)))
                    .addPart(RequestBody.create(MediaType.parse(FileUtils2.getMimeType(file)), file))
                    .build();
            Response<DriveFile> response = api.upload(body).execute();
            return ResponseLogger.logResponse("upload", response);
        });
    }

    /** Downloads the file's content into target. */
    public void download(String fileId, File target, TransferListener listener) {
        run(listener, "download", () -> {
            Response<ResponseBody> response = api.download(fileId).execute();
            String error = ResponseLogger.logResponse("download", response);
            // The target file is opened only on success with a body; on an error response it is
            // not touched.
            if (error == null && response.body() != null) {
                // Copies in 8 KB chunks rather than holding the file in memory; both streams close
                // even if a read or write throws.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // An IOException while copying skips this return and reaches run, which reports it
            // through logFailure.
            return error;
        });
    }

    private interface Task {
        /** Returns null on success, otherwise the error text. */
        String call() throws Exception;
    }

    /**
     * Any exception from the task becomes an error text via logFailure; with no listener, the work
     * still runs but nothing is posted.
     */
    private void run(TransferListener listener, String method, Task task) {
        executor.execute(() -> {
            String error;
            try {
                error = task.call();
            } catch (Exception e) {
                error = ResponseLogger.logFailure(method, e);
            }
            if (listener == null) {
                return;
            }
            final String message = error;
            mainHandler.post(() -> {
                if (message == null) {
                    listener.onComplete();
                } else {
                    listener.onFailure(message);
                }
            });
        });
    }

    private static void closeQuietly(ResponseBody body) {
        if (body != null) {
            body.close();
        }
    }

    /**
     * Only files is mapped, matching the files(id,name) filter passed to list.
     */
    private static class FileList {
        DriveFile[] files;
    }

    private interface DriveApi {
        @GET("drive/v3/about")
        Call<ResponseBody> about(@Query("fields") String fields);

        @GET("drive/v3/files")
        Call<FileList> list(@Query("q") String q, @Query("fields") String fields, @Query("spaces") String spaces);

        @POST("upload/drive/v3/files?uploadType=multipart")
        Call<DriveFile> upload(@Body RequestBody body);

        /**
         * Streaming stops Retrofit from buffering the whole file, and alt=media asks Drive for the
         * content rather than the metadata.
         */
        @Streaming
        @GET("drive/v3/files/{fileId}?alt=media")
        Call<ResponseBody> download(@Path("fileId") String fileId);
    }
}
