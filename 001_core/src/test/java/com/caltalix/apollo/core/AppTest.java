/*
 * JUnit 3 tests for the core utilities: UTC date formatting, AES and DES round trips, TCP
 * reachability checks and header handling in the REST client. Each test method stands alone and
 * shares no state with the others. The network tests bind to the loopback address on port 0, so
 * the system picks a free port. They close their sockets and servers when done.
 */
package com.caltalix.apollo.core;

import com.caltalix.apollo.core.entity.Message;
import com.caltalix.apollo.core.utils.CryptFactory;
import com.caltalix.apollo.core.utils.DateTimeHelper;
import com.caltalix.apollo.core.utils.InternetUtils;
import com.caltalix.apollo.core.utils.RestClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Unit tests for the core utilities.
 */
public class AppTest
    extends TestCase
{
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public AppTest( String testName )
    {
        super( testName );
    }
    /**
     * @return the suite of tests being tested
     */
    public static Test suite()
    {
        // JUnit 3 builds the suite by reflection from each public method whose name starts with
        // "test".
        return new TestSuite( AppTest.class );
    }

    /*************************************************
     * Testing DateTimeHelper
     ************************************************/
    public void testCurrentUTCDatetime() {
    	// The helper's string must match this exact pattern, or parsing throws and the test errors
    	// out.
    	LocalDateTime time = LocalDateTime.parse(DateTimeHelper.getFmtCurrentUTCDateTime(),
    			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    	// The comparison is against UTC, so a helper using local time fails whenever the zone
    	// offset exceeds a minute; the 60-second tolerance covers a run that crosses a minute
    	// boundary.
    	long seconds = Duration.between(time, LocalDateTime.now(ZoneOffset.UTC)).getSeconds();
    	assertTrue(Math.abs(seconds) <= 60);
    }
    
    public void testAES() {
    	String source = "1234qwerty";
    	// The one-argument forms take no key, so this only shows that both directions agree with
    	// each other.
    	String encrypted = CryptFactory.aesEncrypt(source);
		String decrypted = CryptFactory.aesDecrypt(encrypted);
		
		// Round trip: decrypting the encrypted text must give back the original string.
		assertEquals(source, decrypted);
    }
    
    public void testDES() {
    	String key = "des-key-2026";
    	String encrypted = CryptFactory.desEncrypt(key, "1234qwerty");
    	// This catches an encrypt that returns its input, which would still pass the round trip.
    	assertFalse("1234qwerty".equals(encrypted));
    	assertEquals("1234qwerty", CryptFactory.desDecrypt(key, encrypted));
    	// A key under eight bytes fails: no text comes back as if it were encrypted or decrypted.
    	assertNull(CryptFactory.desEncrypt("short", "1234qwerty"));
    	assertNull(CryptFactory.desDecrypt("short", encrypted));
    }
    
    public void testAESWrongKey() {
    	String encrypted = CryptFactory.aesEncrypt("1234qwerty", "right-key");
    	// A wrong key must give null rather than throw an exception or return unreadable text.
    	assertNull(CryptFactory.aesDecrypt(encrypted, "wrong-key"));
    }
    
    public void testInternetUtils() throws Exception {
    	// Host and port are settings; by default a free port on this machine.
    	String domain = System.getProperty("apollo.test.host", "127.0.0.1");
		int port = Integer.getInteger("apollo.test.port", 0);
		// A backlog of 1 suffices for the single probe, and getLocalPort gives the real port when
		// 0 was requested.
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName(domain))) {
			boolean con = InternetUtils.test(domain, String.valueOf(server.getLocalPort()));
			
			assertEquals(true, con);
		}
    }
    
    public void testInternetUtilsFailures() throws Exception {
    	// Binding and then closing leaves a port with no listener, so the probe must report false.
    	ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    	closed.close();
    	assertFalse(InternetUtils.test("127.0.0.1", String.valueOf(closed.getLocalPort())));
    	// A port that is not a number must give false instead of throwing.
    	assertFalse(InternetUtils.test("127.0.0.1", "abc"));
    }
    
    public void testRestClientSendsHeadersWithoutParams() throws Exception {
    	// Answers with a Message whose data is the X-Token header it received.
    	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    	server.createContext("/", exchange -> {
    		// If the header is missing, getFirst returns null and the reply carries the text
    		// "null".
    		byte[] out = ("{\"code\":\"000\",\"data\":\"" + exchange.getRequestHeaders().getFirst("X-Token") + "\"}").getBytes();
    		exchange.getResponseHeaders().add("Content-Type", "application/json");
    		exchange.sendResponseHeaders(200, out.length);
    		exchange.getResponseBody().write(out);
    		exchange.close();
    	});
    	server.start();
    	try {
    		RestClient rc = new RestClient();
    		rc.addHeader("X-Token", "t1");
    		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    		ParameterizedTypeReference<Message<String>> type = new ParameterizedTypeReference<Message<String>>() {};
    		// Both calls pass null parameters and must still send the header set by addHeader.
    		assertEquals("t1", rc.get(url, null, type).getData());
    		assertEquals("t1", rc.getMessage(url, null, type).getData());
    	} finally {
    		// The server stops in finally, so its thread and port are released even when an
    		// assertion fails.
    		server.stop(0);
    	}
    }
}
