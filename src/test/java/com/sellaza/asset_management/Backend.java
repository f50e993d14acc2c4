package com.sellaza.asset_management;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellaza.asset_management.others.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Test helper: a fresh stubs/server.py on a free port for each test, with Common.url pointed at
 * it; posts that seed its data; and a wait for Volley's answers on the paused main looper.
 */
class Backend extends ExternalResource {
    private Process server;
    String url;

    @Override
    protected void before() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/server.py", "" + port).redirectErrorStream(true).start();
        // the server prints one line once it listens
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = "http://localhost:" + port + "/";
        Common.url = url;
    }

    @Override
    protected void after() {
        server.destroy();
    }

    /** Posts form fields (name, value, name, value ...) to the server and returns its answer. */
    JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Adds a list entry as the asset form's quick-add does; returns its ID. */
    String add(String type, String name, String cateid) throws Exception {
        post("AddCategory.php", "json", new JSONObject().put("type", type).put("name", name)
                .put("cateid", cateid).put("companyid", "").toString());
        JSONObject lists = post("GetAllList.php", "companyid", "");
        for (Iterator<String> keys = lists.keys(); keys.hasNext(); ) {
            JSONArray list = lists.optJSONArray(keys.next());
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.getJSONObject(i).getString("NAME").equals(name)) {
                    return list.getJSONObject(i).getString("ID");
                }
            }
        }
        throw new AssertionError(name + " not stored");
    }

    /**
     * Stores one entry of each list an asset names, and an employee; returns their IDs under the
     * keys AddAsset.php takes.
     */
    JSONObject seed() throws Exception {
        String it = add("Category", "IT", "");
        post("AddEmployee.php", "json", "{\"name\":\"Bob\",\"companyid\":\"\"}");
        return new JSONObject().put("category", it).put("subcategory", add("Sub-Category", "Laptop", it))
                .put("location", add("Location", "HQ", "")).put("supplier", add("Supplier", "Acme", ""))
                .put("department", add("Department", "Finance", "")).put("status", add("Status", "In use", ""))
                .put("empid", post("GetAllEmployees.php", "companyid", "").getJSONArray("employees").getJSONObject(0).getString("ID"));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
