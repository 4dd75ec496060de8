/*
 * Tests HttpUtils against a JDK HttpServer on a loopback port. The server echoes the decoded path
 * for a GET and the body for a POST. Echoing the path shows whether Chinese characters and spaces
 * were percent-encoded before the request.
 */
package com.brivinia.customer.product.start.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpUtilsTest {
	static HttpServer server;
	static String base;

	/** Answers with the decoded request path, or the request body for a POST; /missing is a 404. */
	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the OS pick a free port; base reads it back afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestBody().readAllBytes()
					: exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			// /missing still sends its echo, but with status 404, so a failure can only be
			// detected from the status.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void chineseUrlIsEncodedBeforeTheRequest() throws IOException {
		// getPath returns the decoded path, so the echo matches the original text only if the
		// client encoded it correctly.
		assertEquals("/图片/a b.png", HttpUtils.getAsString(base + "/图片/a b.png"));
		assertEquals("/图片/c.png", new String(HttpUtils.getContent(base + "/图片/c.png"), StandardCharsets.UTF_8));
		// Non-ASCII characters become UTF-8 percent escapes and the space becomes %20; the scheme
		// and host are left as given.
		assertEquals("http://h/%E5%9B%BE/a%20b", HttpUtils.processUrl("http://h/图/a b"));
	}

	@Test
	void getAndSaveWritesTheBody(@TempDir Path dir) throws IOException {
		File file = dir.resolve("saved.txt").toFile();
		// The echoed path is the file's content, which proves the response body was saved.
		assertTrue(HttpUtils.getAndSave(base + "/files/saved.txt", file));
		assertEquals("/files/saved.txt", Files.readString(file.toPath()));
		// A 404 gives false.
		assertFalse(HttpUtils.getAndSave(base + "/missing", dir.resolve("none.txt").toFile()));
	}

	@Test
	void postSendsTheBody() {
		assertEquals("{\"a\":1}", HttpUtils.post(base + "/post", "{\"a\":1}"));
	}

	@Test
	void failuresGiveAnEmptyString() {
		// A 404 yields an empty string rather than the echoed body or an exception.
		assertEquals("", HttpUtils.getAsString(base + "/missing"));
		assertEquals("", HttpUtils.post(base + "/missing", "x"));
	}
}
