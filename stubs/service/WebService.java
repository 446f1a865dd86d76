/*
 * STAND-IN for the app's own web service (service.example, api.example) and the BestPay
 * order service (order.example), which can't be had here. JDK only. It starts from
 * seed.txt beside this file and keeps what it is told in memory.
 * By itself, from the project folder:  java stubs/service/WebService.java [port]   (80 by default)
 * The tests call start(80), which also puts the data back to the seed.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebService {
    static final Path DIR = Path.of("stubs", "service");
    private static WebService running;

    public final Map<String, String> users = new LinkedHashMap<>();       // phone number -> nickname
    public final List<List<String>> relations = new ArrayList<>();        // [watcher, watched]
    public final Map<String, String> xmls = new HashMap<>();              // file name -> users XML
    public final List<Map<String, String>> recharges = new ArrayList<>(); // insert_chongzhi
    public final List<Map<String, String>> messages = new ArrayList<>();  // insert_sendsms_sm
    private final Map<String, String> merchantKeys = new HashMap<>();
    private int xmlCount;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("stand-in web service on 127.0.0.1:" + port);
    }

    /** Starts the service once, and at every call puts its data back to the seed. */
    public static synchronized WebService start(int port) throws IOException {
        if (running == null) {
            running = new WebService();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", running::handle);
            server.start();
        }
        running.seed();
        return running;
    }

    private synchronized void seed() throws IOException {
        users.clear(); relations.clear(); xmls.clear(); recharges.clear(); messages.clear(); merchantKeys.clear();
        for (String line : Files.readAllLines(DIR.resolve("seed.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) users.put(f[1], f[2]);
            else if (f[0].equals("relation")) relations.add(List.of(f[1], f[2]));
            else if (f[0].equals("merchant")) merchantKeys.put(f[1], f[2]);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/WebService/xmls/")) {
            String xml = xmls.get(name.replace(".xml", ""));
            send(ex, xml == null ? 404 : 200, "text/xml; charset=utf-8", xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/WebService/images/")) {
            Path image = DIR.resolve("images").resolve(name);
            boolean found = !name.contains("..") && Files.isRegularFile(image);
            send(ex, found ? 200 : 404, "image/jpeg", found ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        if (name.startsWith("get_") && p.getOrDefault("suserid", "").isEmpty()) {   // no user id: a server error
            send(ex, 500, "text/plain", "suserid is empty".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String value;
        switch (name) {
            case "get_users": value = writeXml(p.get("suserid"), 0); break;
            case "get_jianhuwo": value = writeXml(p.get("suserid"), 1); break;
            case "delete_xmlfile": value = xmls.remove(p.get("xmlfilename")) != null ? "0" : "1"; break;
            case "delete_relations":
                value = relations.remove(List.of(p.getOrDefault("sfromid", ""), p.getOrDefault("stoid", ""))) ? "0" : "1";
                break;
            case "insert_relations": {
                List<String> r = List.of(p.getOrDefault("sfromid", ""), p.getOrDefault("stoid", ""));
                boolean ok = users.containsKey(r.get(0)) && users.containsKey(r.get(1)) && !r.get(0).equals(r.get(1)) && !relations.contains(r);
                if (ok) relations.add(r);
                value = ok ? "0" : "1";
                break;
            }
            case "insert_chongzhi": value = users.containsKey(p.get("fromphonenumber")) && recharges.add(p) ? "0" : "1"; break;
            case "insert_sendsms_sm": value = p.getOrDefault("sphonenumber", "").matches("1\\d{10}") && messages.add(p) ? "0" : "1"; break;
            case "order":
                send(ex, 200, "text/plain; charset=utf-8", order(p).getBytes(StandardCharsets.UTF_8));
                return;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + escape(value) + "</string>";
        send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the users that suserid watches (side 0) or that watch suserid (side 1); returns the file's name. */
    private String writeXml(String suserid, int side) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<users>");
        for (List<String> r : relations) {
            if (r.get(side).equals(suserid)) {
                String phone = r.get(1 - side);
                xml.append("<user><phonenumber>").append(escape(phone)).append("</phonenumber><nicheng>")
                        .append(escape(users.getOrDefault(phone, ""))).append("</nicheng></user>");
            }
        }
        String file = "users" + (++xmlCount);
        xmls.put(file, xml.append("</users>").toString());
        return file;
    }

    /** "00&ORDERSEQ" when the MAC matches the merchant's key and the amount is positive, else "01&reason". */
    private String order(Map<String, String> p) {
        String key = merchantKeys.get(p.get("MERCHANTID"));
        if (key == null) return "01&unknown merchant";
        String mac = "MERCHANTID=" + p.get("MERCHANTID") + "&ORDERSEQ=" + p.get("ORDERSEQ")
                + "&ORDERREQTRNSEQ=" + p.get("ORDERREQTRANSEQ") + "&ORDERTIME=" + p.get("ORDERTIME") + "&KEY=" + key;
        if (!md5(mac).equals(p.get("MAC"))) return "01&bad MAC";
        try {
            if (Double.parseDouble(p.get("ORDERAMOUNT")) <= 0) return "01&bad amount";
        } catch (RuntimeException e) {
            return "01&bad amount";
        }
        return "00&" + p.get("ORDERSEQ");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
