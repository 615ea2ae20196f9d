/*
 * Tests RestClient against a JDK HttpServer that starts on a free local port for each test. Its
 * echo handler answers with Message-shaped JSON carrying the decoded query, the X-Token header and
 * the parsed body. The tests check that parameters are encoded exactly once, that stored headers
 * are sent until removed, and that typed replies are parsed through a ParameterizedTypeReference.
 */
package com.caltalix.apollo.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltalix.apollo.core.entity.Message;
import com.caltalix.apollo.core.entity.ReturnCodes;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.ParameterizedTypeReference;

public class RestClientTest {
	private final ObjectMapper mapper = new ObjectMapper();
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws IOException {
		// Port 0 takes any free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/items", this::echo);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/items";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	// Answers with a Message whose data holds the decoded query, the X-Token header and the body.
	private void echo(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		// A request with no query yields an empty array. Each value is decoded exactly once, so a
		// value encoded twice would come back with "%" escapes and fail the assertions.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("query", query);
		data.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
		// An empty body, as on a GET, is reported as null. Any other body is parsed as a JSON map.
		data.put("body", body.length == 0 ? null : mapper.readValue(body, Map.class));
		// The request method is echoed in the message field, which lets the POST test check which
		// verb was sent.
		Map<String, Object> reply = Map.of("code", ReturnCodes.SUCCESS, "message", exchange.getRequestMethod(), "data", data);
		byte[] out = mapper.writeValueAsBytes(reply);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		// The declared length must equal the byte count that follows.
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void getSendsParamsEncodedOnceAndStoredHeaders() {
		RestClient rc = new RestClient();
		rc.addHeader("X-Token", "t1");
		Map<String, Object> params = new HashMap<>();
		// The value holds a space, "&", "=", non-ASCII text and "%", all of which must survive
		// encoding. The Integer 5 comes back as the string "5".
		params.put("q", "a b&c=中文%");
		params.put("n", 5);

		Map<String, Object> reply = rc.get(url, params);
		Map<String, Object> data = (Map<String, Object>) reply.get("data");
		assertEquals(Map.of("q", "a b&c=中文%", "n", "5"), data.get("query"));
		assertEquals("t1", data.get("token"));
		// With null params the stored headers still go out.
		ParameterizedTypeReference<Message<Map<String, Object>>> type = new ParameterizedTypeReference<Message<Map<String, Object>>>() {};
		// Even with null params, the header stored by addHeader is sent, and the reply parses into
		// the typed Message.
		assertEquals("t1", rc.get(url, null, type).getData().get("token"));
		assertEquals("t1", rc.getMessage(url, null, type).getData().get("token"));

		rc.removeHeader("X-Token");
		// The params are merged with the query string already on the URL, so "page=1" is kept next
		// to them.
		Message<Map<String, Object>> message = rc.getMessage(url + "?page=1", params, type);
		assertEquals(Map.of("q", "a b&c=中文%", "n", "5", "page", "1"), message.getData().get("query"));
		assertNull(message.getData().get("token"));
	}

	@Test
	public void postMessageFillsTheEnvelope() {
		Message<Map<String, Object>> message = new RestClient().postMessage(url, Map.of("name", "apollo", "size", 3),
				new ParameterizedTypeReference<Message<Map<String, Object>>>() {});
		assertEquals(ReturnCodes.SUCCESS, message.getCode());
		assertEquals("POST", message.getMessage());
		// Jackson reads the small number 3 back as an Integer, so the map equals the one that was
		// sent.
		assertEquals(Map.of("name", "apollo", "size", 3), message.getData().get("body"));
	}
}
