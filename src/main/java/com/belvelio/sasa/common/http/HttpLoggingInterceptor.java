/*
 * Logs each OkHttp call to a Logger under a settable tag when the level is BODY. Before the call
 * it logs the request line and, if short text, its body. After the call it logs the status, URL,
 * time taken and a text reply body, or the failure. With NONE the call passes through untouched.
 */
package com.belvelio.sasa.common.http;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Writes each call (request line, body, reply status and body) to a Logger under a tag.
 */
public class HttpLoggingInterceptor implements Interceptor {

    /**
     * 64 KiB: longer request bodies are not logged, and reply bodies are cut at this length.
     */
    private static final long MAX_BODY = 64 * 1024;

    public enum Level {
        NONE, BODY
    }

    public interface Logger {
        void log(String tag, String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;
    private volatile String tag = "Http";

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        RequestBody body = request.body();
        // contentLength() is -1 when unknown, so such bodies are skipped; the body is written into
        // a separate buffer for the log, apart from the write for the network.
        if (body != null && body.contentLength() >= 0 && body.contentLength() <= MAX_BODY
                && isText(body.contentType())) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            sb.append('\n').append(buffer.readString(charset(body.contentType())));
        }
        logger.log(tag, sb.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(tag, "<-- FAILED " + request.url() + ": " + e);
            // Rethrown after logging, so the caller sees the same failure.
            throw e;
        }
        // Nanoseconds to milliseconds: 250_000_000 ns logs as 250ms.
        long ms = (System.nanoTime() - start) / 1_000_000;
        StringBuilder rb = new StringBuilder("<-- ").append(response.code()).append(' ')
                .append(request.url()).append(" (").append(ms).append("ms)");
        if (response.body() != null && isText(response.body().contentType())) {
            // peekBody copies at most MAX_BODY bytes and leaves the reply body unread for the
            // caller.
            rb.append('\n').append(response.peekBody(MAX_BODY).string());
        }
        logger.log(tag, rb.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json"));
    }

    private static Charset charset(MediaType type) {
        Charset cs = type != null ? type.charset() : null;
        // Without a charset parameter the body is read as UTF-8.
        return cs != null ? cs : Charset.forName("UTF-8");
    }
}
