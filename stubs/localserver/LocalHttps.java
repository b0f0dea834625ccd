// Stand-in for the network between the app and two servers this machine cannot reach
// (content.dropboxapi.com and classroom.googleapis.com). A JVM-wide https URL handler hands
// requests for those hosts to DropboxServer and ClassroomServer in this JVM, so the real client
// libraries send their own requests unchanged; every other https URL goes to the JDK's handler.
package localserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.*;
import javax.net.ssl.HttpsURLConnection;

public final class LocalHttps extends URLStreamHandler implements URLStreamHandlerFactory {

    /** One server: reads the request from the exchange and answers with reply(...). */
    public interface Service { void serve(Exchange x) throws IOException; }

    private final URL jdkHttps = new URL("https://localhost"); // made before installing: keeps the JDK's handler
    private final Map<String, Service> hosts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private LocalHttps() throws MalformedURLException {
        hosts.put("content.dropboxapi.com", new DropboxServer());
        hosts.put("classroom.googleapis.com", new ClassroomServer());
    }

    /** Installs the handler once per JVM (the flag is a system property, so it holds across class loaders). */
    public static synchronized void install() {
        try {
            if (System.getProperty("localserver.installed") == null) {
                try {
                    URL.setURLStreamHandlerFactory(new LocalHttps());
                } catch (Error alreadySet) { // a factory is in place: the check below tells whose
                }
                System.setProperty("localserver.installed", "true");
            }
            if (!new URL("https://content.dropboxapi.com/").openConnection().getClass().getName().equals(Exchange.class.getName()))
                throw new IllegalStateException("another URLStreamHandlerFactory serves https in this JVM");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equalsIgnoreCase(protocol) ? this : null;
    }

    @Override protected URLConnection openConnection(URL u) throws IOException { return openConnection(u, null); }

    @Override protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        Service s = hosts.get(u.getHost());
        if (s != null) return new Exchange(u, s);
        URL jdk = new URL(jdkHttps, u.toExternalForm());
        return p == null ? jdk.openConnection() : jdk.openConnection(p);
    }

    @Override protected int getDefaultPort() { return 443; }

    /** The parameters of a query string (URL-decoded). */
    public static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One request and its answer, made in this JVM when the caller first asks for the response. */
    public static final class Exchange extends HttpsURLConnection {
        private final Service service;
        private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private byte[] body;

        Exchange(URL u, Service s) { super(u); service = s; }

        /** True when the request carries a non-empty bearer token (any such token is accepted). */
        public boolean hasBearerToken() {
            String auth = getRequestProperty("Authorization");
            return auth != null && auth.startsWith("Bearer ") && !auth.substring(7).isBlank();
        }

        public byte[] requestBody() { return sent.toByteArray(); }

        public void reply(int code, String contentType, byte[] content) {
            responseCode = code;
            responseMessage = code < 400 ? "OK" : "Error";
            header("Content-Type", contentType);
            header("Content-Length", String.valueOf(content.length));
            body = content;
        }

        public void replyJson(int code, String json) {
            reply(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public void header(String name, String value) { headers.put(name, List.of(value)); }

        private void answer() throws IOException { if (body == null) service.serve(this); }

        // 'connected' stays false so that the services can still read the request headers.
        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public boolean usingProxy() { return false; }
        @Override public OutputStream getOutputStream() { return sent; }
        @Override public int getResponseCode() throws IOException { answer(); return responseCode; }

        @Override public InputStream getInputStream() throws IOException {
            answer();
            if (responseCode >= 400) throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
            return new ByteArrayInputStream(body);
        }

        @Override public InputStream getErrorStream() {
            return body != null && responseCode >= 400 ? new ByteArrayInputStream(body) : null;
        }

        @Override public Map<String, List<String>> getHeaderFields() {
            try {
                answer();
                return headers;
            } catch (IOException e) {
                return Map.of();
            }
        }

        @Override public String getHeaderField(String name) {
            List<String> v = name == null ? null : getHeaderFields().get(name);
            return v == null ? null : v.get(0);
        }

        @Override public String getCipherSuite() { return "TLS_AES_128_GCM_SHA256"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
    }
}
