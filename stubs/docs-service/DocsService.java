/*
 * Stand-in for the documents service that the app uploads to, which can't be had here: a small
 * HTTPS server on port 443 that reads the app's multipart/form-data posts and stores the files
 * under store/. It accepts the tokens listed in the file "tokens" beside it. start.sh runs it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DocsService {

    /** The words of the app's please_regenerate_token string. */
    static final String REGENERATE_TOKEN = "Please regenerate token";
    static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    static final Path HOME = Paths.get(System.getProperty("docs.home", "."));

    /** One multipart post: its text fields, and the file part's name and bytes. */
    static class Form {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
    }

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(HOME.resolve("keystore.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api-files/", exchange -> handle(exchange, false));
        server.createContext("/api-files-20/", exchange -> handle(exchange, true));
        server.start();
    }

    static void handle(HttpExchange exchange, boolean contract) throws IOException {
        String answer;
        try {
            Form form = parse(exchange);
            String stored = contract ? storeContract(form) : storeDocument(form);
            answer = contract ? "{\"success\":true,\"data\":{\"message\":\"Stored " + json(stored) + "\"}}"
                    : "{\"success\":1,\"message\":\"Stored " + json(stored) + "\"}";
        } catch (IllegalArgumentException refusal) {
            answer = contract ? "{\"success\":false,\"data\":{\"message\":\"" + json(refusal.getMessage()) + "\"}}"
                    : "{\"success\":0,\"message\":\"" + json(refusal.getMessage()) + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** api-files/: a purchase (document-da) or sales (document-dv) document for a registration number. */
    static String storeDocument(Form form) throws IOException {
        checkToken(form);
        String action = field(form, "action");
        if (!action.equals("document-da") && !action.equals("document-dv")) {
            throw new IllegalArgumentException("Unknown action " + action);
        }
        return store(form, "file", action + "/" + field(form, "registration_no"));
    }

    /** api-files-20/: a contract file for a lead. */
    static String storeContract(Form form) throws IOException {
        checkToken(form);
        String action = field(form, "action");
        if (!action.equals("document-siv")) {
            throw new IllegalArgumentException("Unknown action " + action);
        }
        field(form, "file_type");
        return store(form, "contract_file", action + "/" + field(form, "lead_id"));
    }

    static void checkToken(Form form) throws IOException {
        String token = form.fields.getOrDefault("token", "");
        List<String> tokens = Files.readAllLines(HOME.resolve("tokens"));
        if (token.isEmpty() || !tokens.contains(token)) {
            throw new IllegalArgumentException(REGENERATE_TOKEN);
        }
    }

    static String field(Form form, String name) {
        String value = form.fields.getOrDefault(name, "");
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Missing field " + name);
        }
        return value;
    }

    static String store(Form form, String part, String folder) throws IOException {
        String name = form.fileNames.get(part);
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Missing file " + part);
        }
        Path file = HOME.resolve("store").resolve(folder).resolve(Paths.get(name).getFileName().toString());
        Files.createDirectories(file.getParent());
        Files.write(file, form.files.get(part));
        return folder + "/" + file.getFileName();
    }

    /** Splits the body at the boundary; ISO-8859-1 keeps each byte as one char, so files stay whole. */
    static Form parse(HttpExchange exchange) throws IOException {
        Form form = new Form();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("Expected multipart/form-data");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher disposition = DISPOSITION.matcher(part);
            if (headersEnd < 0 || !disposition.find() || disposition.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            String name = disposition.group(1);
            if (disposition.group(2) == null) {
                form.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                form.fileNames.put(name, disposition.group(2));
                form.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return form;
    }

    static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
