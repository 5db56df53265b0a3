/*
 * Holds a fixed list of MIME types, with wildcards for whole media families, for callers that
 * limit which files may be picked and sent in a chat.
 */
package com.belvelio.sasa.common.util;

/**
 * MIME types a chat can send as a file.
 */
public class MimeExtensions {

    public static final String[] MIME_TYPES = {
            "video/*", "image/*", "audio/*", "text/plain", "application/pdf",
            "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/zip"
    };
}
