package com.beldevo.client.uxiang.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Requests run as the app runs them (ThreadAid with a listener) against a local HTTP listener. */
public class RemoteManagerTest extends AppTestCase {

    private HttpServer listener;
    private final AtomicReference<String> seen = new AtomicReference<String>();
    private volatile String reply;

    @Before
    public void listen() throws Exception {
        app();
        listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            seen.set(exchange.getRequestMethod() + " " + URLDecoder.decode(
                    query != null ? query : body.toString("UTF-8"), "UTF-8"));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        listener.start();
    }

    @After
    public void close() {
        listener.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + listener.getAddress().getPort() + "/x";
    }

    private Response run(Request request) throws Exception {
        final AtomicReference<Response> heard = new AtomicReference<Response>();
        Response response = new ThreadAid(new ThreadListener() {
            @Override
            public void onPostExecute(Response r) {
                heard.set(r);
            }
        }, request).call();
        assertEquals(response, heard.get());
        return response;
    }

    @Test
    public void queryAndPostCarryTheirParametersAndCodeZeroIsSuccess() throws Exception {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":{\"n\":7}}";
        Request query = RemoteManager.getFullFeatureRemoteManager().createQueryRequest(url());
        query.addParameter("cityId", 5L);
        query.addParameter("q", "苹果 汁");
        query.addParameter("clientId", null);
        Response response = run(query);
        assertEquals("GET cityId=5&q=苹果 汁", seen.get());
        assertTrue(response.isSuccess());
        assertEquals(7, JsonUtil.getJsonObject(response.getModel()).getJSONObject("data").getInt("n"));

        Request post = RemoteManager.getPostOnceRemoteManager().createPostRequest(url());
        post.addParameter("page", 2);
        run(post);
        assertEquals("POST page=2", seen.get());
    }

    @Test
    public void otherCodeOrNoJsonIsAFailure() throws Exception {
        reply = "{\"code\":3,\"msg\":\"密码错误\"}";
        Response response = run(RemoteManager.getPostOnceRemoteManager().createPostRequest(url()));
        assertFalse(response.isSuccess());
        assertEquals("密码错误", response.getMessage());

        reply = "<html>oops</html>";
        response = run(RemoteManager.getFullFeatureRemoteManager().createQueryRequest(url()));
        assertFalse(response.isSuccess());
        assertNotNull(response.getMessage());
    }
}
