// Stand-in for Dropbox's servers: the content host's /2/files/upload and /2/files/download, which
// keep the account's files in a folder on this machine (system property dropbox.dir, else
// <java.io.tmpdir>/dropbox-standin), and the sign-in page (www.dropbox.com/1/connect), which hands
// the app an access token through the redirect a browser would deliver to AuthActivity.
package localserver;

import com.dropbox.core.v2.files.*;
import com.fasterxml.jackson.core.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public final class DropboxServer implements LocalHttps.Service {

    public static File folder() {
        return new File(System.getProperty("dropbox.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath()));
    }

    /**
     * The sign-in page: takes the https://www.dropbox.com/1/connect?k=...&state=... address that
     * AuthActivity opens in the browser and returns the db-KEY://1/connect?... address the browser
     * hands back to AuthActivity, carrying a new access token (which this server accepts).
     */
    public static String signIn(String connectUrl) {
        Map<String, String> q = LocalHttps.query(connectUrl.substring(connectUrl.indexOf('?') + 1));
        String state = q.get("state");
        if (q.get("k") == null || state == null || !state.startsWith("oauth2:"))
            throw new IllegalArgumentException("not a token sign-in request: " + connectUrl);
        return "db-" + q.get("k") + "://1/connect?oauth_token=" + enc("oauth2:") + "&oauth_token_secret=" + enc("local-" + UUID.randomUUID())
                + "&uid=1&state=" + enc(state);
    }

    @Override public void serve(LocalHttps.Exchange x) throws IOException {
        if (!x.hasBearerToken()) {
            error(x, 401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
            return;
        }
        String path = argPath(x.getRequestProperty("Dropbox-API-Arg"));
        if (path == null || !path.startsWith("/") || path.endsWith("/") || ("/" + path + "/").contains("/../") || path.contains("\\")) {
            x.reply(400, "text/plain; charset=utf-8", ("Error in call to API function: invalid path " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder(), path.toLowerCase(Locale.ROOT));
        switch (x.getURL().getPath()) {
            case "/2/files/upload": // the app always asks for mode overwrite
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), x.requestBody());
                x.replyJson(200, metadata(file, path));
                break;
            case "/2/files/download":
                if (!file.isFile()) {
                    error(x, 409, "path/not_found/", DownloadError.path(LookupError.NOT_FOUND).toString());
                    return;
                }
                x.header("Dropbox-API-Result", metadata(file, path));
                x.reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                break;
            default:
                x.reply(400, "text/plain; charset=utf-8", ("Unknown API function: " + x.getURL().getPath()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String metadata(File file, String path) {
        Date modified = new Date(file.lastModified());
        String lower = path.toLowerCase(Locale.ROOT);
        return FileMetadata.newBuilder(path.substring(path.lastIndexOf('/') + 1), "id:" + Integer.toHexString(lower.hashCode()), modified, modified,
                String.format("%016x", file.lastModified()), file.length()).withPathLower(lower).withPathDisplay(path).build().toString();
    }

    private static void error(LocalHttps.Exchange x, int code, String summary, String errorJson) {
        x.replyJson(code, "{\"error_summary\":\"" + summary + "\",\"error\":" + errorJson + "}");
    }

    private static String argPath(String json) throws IOException {
        if (json == null) return null;
        try (JsonParser p = new JsonFactory().createParser(json)) {
            for (JsonToken t = p.nextToken(); t != null; t = p.nextToken())
                if (t == JsonToken.FIELD_NAME && "path".equals(p.getCurrentName()) && p.nextToken() == JsonToken.VALUE_STRING) return p.getText();
        }
        return null;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
