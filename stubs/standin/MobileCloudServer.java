// Stand-in for the old "mobile cloud" XML server: an HTTP server on loopback answering
// checkCode, verifyCode, deregisterCard and getCodeTypeList from the seed data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves http://127.0.0.1:18080/mobilecloud. The seed's "mobileCloud" section holds "codes" (by
 * code number, each rendered as the reply's code element), "accounts" (email, password,
 * cardNumber) and "codeTypeList". A JSON list under key k becomes repeated k elements.
 */
public final class MobileCloudServer {
    private static Map<String, Object> data = new HashMap<>();
    private static HttpServer server = null;

    private MobileCloudServer() {
    }

    static synchronized void setData(Map<String, Object> section) {
        data = section == null ? new HashMap<String, Object>() : section;
    }

    /**
     * Starts the server once. If the port is taken by this class from another Robolectric
     * sandbox, that server already answers from the same seed file.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/mobilecloud", MobileCloudServer::handle);
        server.start();
    }

    /** Stops the server, so that the app finds nothing at its address. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(request))));
        } catch (Exception e) {
            reply = error("Bad request");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized String answer(Document request) {
        String command = text(request, "command");
        switch (command) {
            case "checkCode":
            case "verifyCode":
                Object code = ((Map<String, Object>) data.get("codes")).get(text(request, "codeNumber"));
                return code == null ? error("Code not found") : "<mobile>" + xml("code", code) + "</mobile>";
            case "deregisterCard":
                for (Map<String, Object> account : (List<Map<String, Object>>) data.get("accounts")) {
                    if (text(request, "email").equalsIgnoreCase((String) account.get("email"))
                            && text(request, "password").equals(account.get("password"))
                            && text(request, "cardNumber").equalsIgnoreCase((String) account.get("cardNumber"))) {
                        return "<mobile><success/></mobile>";
                    }
                }
                return error("Email, password and card do not match");
            case "getCodeTypeList":
                return "<mobile>" + xml("codeTypeList", data.get("codeTypeList")) + "</mobile>";
            default:
                return error("Unknown command " + command);
        }
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String error(String message) {
        return "<mobile>" + xml("error", message) + "</mobile>";
    }

    /**
     * Element-only XML, with no whitespace between tags.
     */
    private static String xml(String name, Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                sb.append(xml(name, item));
            }
            return sb.toString();
        }
        sb.append('<').append(name).append('>');
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(xml((String) e.getKey(), e.getValue()));
            }
        } else {
            sb.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return sb.append("</").append(name).append('>').toString();
    }
}
