/*
 * Stand-in for the app's web servers, on loopback: Paytm's checksum server (generateChecksum.php,
 * CHECK_TxnStatuss.php under /paytmdetails/) computes CHECKSUMHASH as the SHA-256 of the posted
 * field values in order and the merchant key (setting "paytm.merchant_key"); every request, the
 * leave requests of contact_us/api1 and api2 among them, is recorded. Like a phone's HTTP stack,
 * it takes a request target with spaces in it. One server per process; it points the setting
 * "paytm.base_url" at itself.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer implements Runnable {

    private static StubServer instance;

    /** Each request as "METHOD target" and its body, if any, decoded. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket socket;

    private StubServer(ServerSocket socket) {
        this.socket = socket;
        System.setProperty("paytm.base_url", baseUrl());
        Thread thread = new Thread(this, "stub-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** The checksum server's address, as the setting "paytm.base_url" gives it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/paytmdetails/";
    }

    public static synchronized StubServer get() throws IOException {
        if (instance == null) {
            instance = new StubServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
        }
        return instance;
    }

    @Override
    public void run() {
        while (true) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) return;
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" HTTP/"));
        int length = 0;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        char[] chars = new char[length];
        for (int read = 0, n; read < length && (n = in.read(chars, read, length - read)) > 0; ) read += n;
        String body = new String(chars);
        requests.add(line.substring(0, line.indexOf(' ')) + " " + URLDecoder.decode(target.replace("+", "%2B"), "UTF-8")
                + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, "UTF-8")));

        String answer = "OK";
        if (target.endsWith("/generateChecksum.php")) {
            Map<String, String> fields = form(body);
            answer = "{\"CHECKSUMHASH\":\"" + checksum(fields) + "\",\"ORDER_ID\":\"" + fields.get("ORDER_ID") + "\",\"payt_STATUS\":\"1\"}";
        } else if (target.endsWith("/CHECK_TxnStatuss.php")) {
            Map<String, String> fields = form(body);
            answer = "{\"CHECKSUMHASH\":\"" + checksum(fields) + "\",\"ORDERID\":\"" + fields.get("ORDERID") + "\",\"MID\":\"" + fields.get("MID") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) fields.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return fields;
    }

    /** SHA-256 over the field values in their posted order and the merchant key, joined by "|". */
    static String checksum(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (String value : fields.values()) text.append(value).append('|');
        text.append(System.getProperty("paytm.merchant_key", "stub-merchant-key"));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
