// Stand-in for the game's payments server (pay_inapp/google_pay; the real one can't be had),
// built with the tests only. It records orders and verifies purchase tokens against the billing
// stand-in's store. The app sends its query unencoded, so the request line is read leniently.
package payments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentsServer {
    /** The request targets received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final ServerSocket socket;

    public PaymentsServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "payments-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort()
                + "/2016-08-15/proxy/pay_inapp/google_pay/";
    }

    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                }
                // everything between the method and the protocol, spaces included
                String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" HTTP/"));
                requests.add(target);
                byte[] body = answer(target).getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private String answer(String target) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String orderId = query.get("order_id");
        switch (String.valueOf(query.get("action"))) {
            case "create":
            case "cancel":
                orders.put(orderId, query.get("action"));
                return new JSONObject().put("code", 200).toString();
            case "verify":
                if (BillingClient.find(query.get("token")) != null) {
                    return new JSONObject().put("code", 200).put("product", query.get("product_id")).toString();
                }
                if ("cancel".equals(orders.get(orderId))) {
                    return new JSONObject().put("code", 201).toString();
                }
                return new JSONObject().put("code", 400).put("product", query.get("product_id")).toString();
            case "verify_list":
                JSONArray infos = new JSONArray(query.get("infos"));
                JSONArray held = new JSONArray();
                for (int i = 0; i < infos.length(); i++) {
                    if (BillingClient.find(infos.getJSONObject(i).getString("token")) != null) held.put(infos.get(i));
                }
                return new JSONObject().put("code", 200).put("infos", held).toString();
            default:
                return new JSONObject().put("code", 404).toString();
        }
    }
}
