// Stand-in for the app's file servers: the chat/avatar file server (AppConfig.cookie, port 44379; its duplicate check
// /fileservice/isornotexit on the main API), the moment file server (AppConfig.regionCode, 32010, with the blob store
// its azureUrl names), the watch file server (AppConfig.serverHost, 39101) and the podcast attachments
// (AppConfig.ipAddress, 12029) and the live service's licence photos (AppConfig.macAddress, 443). Uploaded bytes are kept in memory and served again on the download paths the app
// builds from each upload's reply; chunked uploads are joined in order and checked against the MD5 the app sends.
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.server.StandInServers.Request;
import standin.server.StandInServers.Response;

public final class Files {

    /** One stored file. */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] bytes;
        public final String md5;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
            this.md5 = md5(bytes);
        }
    }

    /** A chunked upload in progress. */
    private static final class Pending {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String name;
        String contentType;
        int chunks;
    }

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] body;
    }

    private static final int API_PORT = 8072;
    private static final int CHAT_PORT = 44379;
    private static final int MOMENT_PORT = 32010;
    private static final int WATCH_PORT = 39101;
    private static final int PODCAST_PORT = 12029;
    private static final int LIVE_PORT = 443;

    /** Files by id (moment files by their file name). */
    static final Map<String, StoredFile> files = new LinkedHashMap<>();
    private static final Map<String, Pending> pending = new HashMap<>();
    /** The file names (url) the moment file server's download was asked for, in order. */
    private static final List<String> momentDownloads = new java.util.concurrent.CopyOnWriteArrayList<>();

    private Files() {
    }

    /** Keeps these bytes as a stored file (what an upload leaves). */
    public static StoredFile keep(String name, String contentType, byte[] bytes) {
        return store(name, contentType, bytes);
    }

    /** The file names (url) the moment file server's download was asked for, in order. */
    public static List<String> momentDownloads() {
        return momentDownloads;
    }

    /** The stored file with this id, or null. */
    public static StoredFile file(String id) {
        return files.get(id);
    }

    /** The reply for a file-server request, or null when it is not one. */
    static Object route(Request r) {
        String path = r.path.replaceAll("/{2,}", "/");
        if (r.port == API_PORT && "/fileservice/isornotexit".equals(path)) {
            StoredFile f = byMd5(r.params.get("filemd5"));
            return chatOk(f == null ? null : map("master", chatPath(f, "1")));
        }
        if (r.port == CHAT_PORT) {
            return chat(r, path);
        }
        if (r.port == MOMENT_PORT) {
            return moment(r, path);
        }
        if (r.port == WATCH_PORT) {
            return watch(r, path);
        }
        if (r.port == PODCAST_PORT) {
            return podcast(r, path);
        }
        // the live service's licence photo of an appreciation account's application, and the photo served again
        if (r.port == LIVE_PORT && "/donate/record/upload/license".equals(path)) {
            Part part = parts(r).get("file");
            return part == null || part.body.length == 0 ? watchReply(400, "No file part", null)
                    : watchReply(200, "success", fileUrl(r, "/donate/record/license/", store(part.fileName, part.contentType, part.body)));
        }
        if (r.port == LIVE_PORT && path.startsWith("/donate/record/license/") && files.containsKey(path.substring(23))) {
            StoredFile f = files.get(path.substring(23));
            return StandInServers.Response.bytes(f.contentType, f.bytes);
        }
        return null;
    }

    // ---------- chat and avatars ----------

    private static Object chat(Request r, String path) {
        if ("/fileservice/fragment".equals(path)) {
            return fragment(r);
        }
        if ("/fileservice/download/file".equals(path)) {
            return serve(files.get(r.param("fileid")));
        }
        if ("/fileservice/download/headimg".equals(path)) {
            // the avatar of dstuserid (its profile image names the file), a plain default head for one who set none;
            // time only defeats caches
            Store.Account a = Store.accounts.get(r.param("dstuserid"));
            if (a != null && "0".equals(a.image)) {
                return Response.bytes("image/png", defaultHead());
            }
            return a == null ? Response.notFound() : serve(files.get(query(a.image, "fileid")));
        }
        return null;
    }

    /** One piece of MultiPartUploadManager's upload: headers filekey, startoff, type, filemd5, isLastPiece; part "file". */
    private static Object fragment(Request r) {
        Part part = parts(r).get("file");
        if (part == null || part.body.length == 0) {
            return chatError(Envelope.BAD_REQUEST, "No file part");
        }
        String key = r.headers.get("filekey");
        Pending p;
        if (key == null || key.isEmpty()) {
            key = Store.random(16);
            p = new Pending();
            p.name = part.fileName;
            p.contentType = part.contentType;
            pending.put(key, p);
        } else if ((p = pending.get(key)) == null) {
            return chatError(1019, "Unknown file key");
        }
        if (number(r.headers.get("startoff")) != p.bytes.size()) {
            return chatError(Envelope.BAD_REQUEST, "startoff " + r.headers.get("startoff") + " does not follow the "
                    + p.bytes.size() + " bytes received");
        }
        p.bytes.writeBytes(part.body);
        if (!"1".equals(r.headers.get("islastpiece"))) {
            return chatOk(map("fileKey", key));
        }
        pending.remove(key);
        byte[] all = p.bytes.toByteArray();
        if (!md5Matches(r.headers.get("filemd5"), all)) {
            return chatError(1020, "The file does not match its filemd5");
        }
        StoredFile f = store(p.name, p.contentType, all);
        String type = r.headers.getOrDefault("type", "1");
        Map<String, Object> data = map("master", chatPath(f, type));
        data.put("fileKey", key);
        if (r.headers.get("thumbnail") != null) {
            data.put("slave", r.headers.get("thumbnail"));
        }
        return chatOk(data);
    }

    /**
     * The relative address the app keeps (ImageUtils and ApiReqImpl put the file server in front); it ends with the
     * file's name, whose extension FileHttpUtil gives the downloaded copy.
     */
    public static String chatPath(StoredFile f, String type) {
        String path = "/fileservice/download/file?type=" + type + "&fileid=" + f.id;
        return f.name == null || f.name.isEmpty() ? path : path + "&name=" + java.net.URLEncoder.encode(f.name, StandardCharsets.UTF_8);
    }

    /** The file service's envelope: code 0 is success, codeMsg the message. */
    private static Map<String, Object> chatOk(Object data) {
        Map<String, Object> m = chatError(0, "success");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Map<String, Object> chatError(int code, String msg) {
        Map<String, Object> m = map("code", code);
        m.put("codeMsg", msg);
        return m;
    }

    // ---------- moments ----------

    private static Object moment(Request r, String path) {
        if ("/moment/file/upload".equals(path) && "POST".equals(r.method)) {
            List<Map<String, Object>> datas = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (Part part : partList(r)) {
                if (!"files".equals(part.name) || part.body.length == 0) {
                    continue;
                }
                String name = Store.random(20) + extension(part.fileName);
                StoredFile f = new StoredFile(name, name, part.contentType, part.body);
                files.put(name, f);
                names.add(name);
                Map<String, Object> d = map("fileName", name);
                BufferedImage image = image(part.body);
                d.put("width", image == null ? 0 : image.getWidth());
                d.put("height", image == null ? 0 : image.getHeight());
                d.put("md5", f.md5);
                d.put("azureUrl", "https://" + r.headers.get("host") + "/moment/blob/" + name);
                datas.add(d);
            }
            if (names.isEmpty()) {
                return momentReply(400, "No files part", null);
            }
            Map<String, Object> data = map("fileNames", names);
            data.put("fileDatas", datas);
            return momentReply(200, "success", data);
        }
        if ("/moment/file/download".equals(path)) {
            momentDownloads.add(String.valueOf(r.param("url")));
            return serve(files.get(r.param("url")));
        }
        if (path.startsWith("/moment/blob/")) {
            String name = path.substring("/moment/blob/".length());
            if ("PUT".equals(r.method)) {
                // Put Blob: 201 with the MD5 of what was stored
                StoredFile f = new StoredFile(name, name, r.headers.get("content-type"), r.body);
                files.put(name, f);
                // Unlike Azure Blob Storage, whose Put Blob requires an x-ms-blob-type header and
                // authorization and answers with ETag and Last-Modified as well, this stub checks
                // neither, stores any body under any name and sends only Content-MD5.
                Response created = new Response(201, "text/plain", new byte[0]);
                created.headers.put("Content-MD5", Base64.getEncoder().encodeToString(digest(r.body)));
                return created;
            }
            // Any method other than PUT, DELETE included, serves the stored bytes here, while
            // Azure Blob Storage deletes the blob on DELETE and answers 202.
            return serve(files.get(name));
        }
        return null;
    }

    private static Map<String, Object> momentReply(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    // ---------- watch ----------

    private static Object watch(Request r, String path) {
        if ("/watch-file/v1.0/cloud/upload/pic".equals(path)) {
            Part part = parts(r).get("file");
            if (part == null || part.body.length == 0) {
                return watchReply(400, "No file part", null);
            }
            StoredFile f = store(part.fileName, part.contentType, part.body);
            return watchReply(200, "success", fileUrl(r, "/watch-file/v1.0/cloud/file/", f));
        }
        if ("/watch-file/v1.0/cloud/upload".equals(path)) {
            Map<String, Part> parts = parts(r);
            String fileId = field(r, parts, "fileId");
            Pending p = pending.computeIfAbsent("watch:" + fileId, k -> new Pending());
            if ("true".equals(field(r, parts, "finish"))) {
                pending.remove("watch:" + fileId);
                byte[] all = p.bytes.toByteArray();
                if (all.length == 0 || !md5Matches(fileId, all)) {
                    return watchReply(400, "The pieces do not make up file " + fileId, null);
                }
                StoredFile f = store(p.name, p.contentType, all);
                Map<String, Object> data = map("proId", f.id);
                data.put("url", fileUrl(r, "/watch-file/v1.0/cloud/file/", f));
                return watchReply(200, "success", data);
            }
            Part part = parts.get("file");
            if (part == null || number(field(r, parts, "index")) != p.chunks + 1) {
                return watchReply(400, "Piece " + field(r, parts, "index") + " is not the next of " + fileId, null);
            }
            p.chunks++;
            p.name = part.fileName;
            p.contentType = part.contentType;
            p.bytes.writeBytes(part.body);
            return watchReply(200, "success", null);
        }
        if (path.startsWith("/watch-file/v1.0/cloud/file/")) {
            String id = path.substring("/watch-file/v1.0/cloud/file/".length());
            // a watch video's file only with a play token issued for it
            if (!Watches.mayFetch(id, r.headers.get("authorization"))) {
                return new Response(401, "text/plain", "play token required".getBytes(StandardCharsets.UTF_8));
            }
            return serve(files.get(id));
        }
        return null;
    }

    private static Map<String, Object> watchReply(int code, String description, Object data) {
        Map<String, Object> m = map("code", code);
        m.put("description", description);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    // ---------- podcast ----------

    private static Object podcast(Request r, String path) {
        if ("/podcast/attachInfo/upload".equals(path)) {
            Map<String, Part> parts = parts(r);
            Part part = parts.get("file");
            if (part == null || part.body.length == 0) {
                return momentReply(400, "No file part", null);
            }
            return momentReply(200, "success", attachment(r, store(field(r, parts, "name"), part.contentType, part.body)));
        }
        if ("/podcast/attachInfo/upload/chunk".equals(path)) {
            Map<String, Part> parts = parts(r);
            String uuid = field(r, parts, "fileUuid");
            Part part = parts.get("file");
            Pending p = pending.computeIfAbsent("podcast:" + uuid, k -> new Pending());
            // chunks are numbered from 0
            if (part == null || number(field(r, parts, "chunk")) != p.chunks) {
                return momentReply(400, "Chunk " + field(r, parts, "chunk") + " is not the next of " + uuid, null);
            }
            p.chunks++;
            p.contentType = part.contentType;
            p.bytes.writeBytes(part.body);
            if (p.chunks < number(field(r, parts, "chunks"))) {
                return momentReply(200, "success", null);
            }
            pending.remove("podcast:" + uuid);
            byte[] all = p.bytes.toByteArray();
            if (all.length != number(field(r, parts, "size")) || !md5Matches(field(r, parts, "fileMd5"), all)) {
                return momentReply(400, "The chunks do not make up the file", null);
            }
            return momentReply(200, "success", attachment(r, store(field(r, parts, "name"), p.contentType, all)));
        }
        if (path.startsWith("/podcast/attachInfo/file/")) {
            // the id, then the extension of the file's name
            String name = path.substring("/podcast/attachInfo/file/".length());
            return serve(files.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name));
        }
        return null;
    }

    private static Map<String, Object> attachment(Request r, StoredFile f) {
        Map<String, Object> data = map("id", f.id);
        data.put("url", podcastUrl(f));
        return data;
    }

    /** A podcast attachment's address: its id and the extension of its name (the app takes a download's from it). */
    static String podcastUrl(StoredFile f) {
        return com.belvelio.sasa.common.AppConfig.ipAddress + "/podcast/attachInfo/file/" + f.id + extension(f.name);
    }

    // ---------- helpers ----------

    static StoredFile store(String name, String contentType, byte[] bytes) {
        StoredFile f = new StoredFile(Store.random(20), name, contentType, bytes);
        files.put(f.id, f);
        return f;
    }

    private static Object serve(StoredFile f) {
        if (f == null) {
            return Response.notFound();
        }
        String type = f.contentType == null || f.contentType.isEmpty() ? "application/octet-stream" : f.contentType;
        return Response.bytes(type, f.bytes);
    }

    private static StoredFile byMd5(String md5) {
        for (StoredFile f : files.values()) {
            if (f.md5.equalsIgnoreCase(String.valueOf(md5))) {
                return f;
            }
        }
        return null;
    }

    private static String fileUrl(Request r, String prefix, StoredFile f) {
        return "https://" + r.headers.get("host") + prefix + f.id;
    }

    /** Whether the MD5 the app sent (when it is one) is that of the bytes. */
    private static boolean md5Matches(String sent, byte[] bytes) {
        return sent == null || !sent.matches("[0-9a-fA-F]{32}") || sent.equalsIgnoreCase(md5(bytes));
    }

    private static String md5(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A grey 96-pixel square, as PNG. */
    private static byte[] defaultHead() {
        BufferedImage head = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = head.createGraphics();
        g.setColor(new java.awt.Color(0xB0BEC5));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(head, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
    }

    /** A query value of a relative address such as "/fileservice/download/file?type=0&fileid=x". */
    private static String query(String address, String name) {
        for (String pair : address.substring(address.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** A field of the multipart body, else of the form or query. */
    private static String field(Request r, Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? r.param(name) : new String(p.body, StandardCharsets.UTF_8);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, Part> parts(Request r) {
        Map<String, Part> byName = new LinkedHashMap<>();
        for (Part p : partList(r)) {
            byName.put(p.name, p);
        }
        return byName;
    }

    /** The parts of a multipart body (form-data or mixed), in order. */
    static List<Part> partList(Request r) {
        List<Part> parts = new ArrayList<>();
        String type = r.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // past CRLF (or "--" at the end)
            if (headersStart > body.length || body[start + delimiter.length] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            Part p = new Part();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    p.name = attribute(line, "name");
                    p.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            p.body = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.add(p);
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
