/*
 * Runs the whole start-up through ProductGenerateStart.main against a local customer-center
 * server. That server serves per-app configuration files written into the shared temp dir, refuses
 * every deployment check and records callbacks. A successful start runs main on a thread and polls
 * the app's monitor URL until it answers. Settings travel as JVM system properties, which are
 * cleared before each test. Each start uses its own Tomcat port so the apps do not collide.
 */
package com.brivinia.customer.product.start;

import static org.junit.jupiter.api.Assertions.*;

import com.brivinia.customer.product.start.utils.ZipUtilsTest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import center.CustomerCenterStub;

/** Starts the program through ProductGenerateStart, with the customer-center stand-in on port 18090. */
class StartTest {
	/**
	 * Resolved once against the working directory, so every configuration points Tomcat at the
	 * project's own webapp folder.
	 */
	static final String WEBAPP = new File("src/main/webapp").getAbsolutePath();
	/**
	 * Static, so one folder is shared by the whole class: it holds the center's configuration
	 * files and the generated zips.
	 */
	@TempDir
	static Path dir;
	static CustomerCenterStub center;

	@BeforeAll
	static void startCenter() throws IOException {
		center = new CustomerCenterStub(18090, dir);
		center.start();
		// Same host and port as the center just started, so the app's requests reach it.
		System.setProperty("server", "127.0.0.1:18090");
	}

	@AfterAll
	static void stopCenter() {
		center.stop();
	}

	@BeforeEach
	void clearSettings() {
		// System properties outlive a test within the same JVM, so these keys, including the one
		// the app sets itself, are removed before each test.
		for (String key : new String[] { "appName", "productId", Start.SYS_CUSTOMER_PRODUCT_ID_KEY, "webappPath",
				"tomcatBaseDir", "dependentProjectType", "dependentDownloadUrl", "https.port", "keystore", "truststore" }) {
			System.clearProperty(key);
		}
	}

	/** Writes the center's configuration for productId/appName, serving the project's webapp on the given port. */
	static void config(String productId, String appName, int port, String... entries) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("tomcatPort", String.valueOf(port));
		properties.setProperty("contextPath", "/" + appName);
		properties.setProperty("webappPath", WEBAPP);
		properties.setProperty("tomcatBaseDir", "target/tomcat");
		// Entries are key, value pairs set after the fixed keys, so they can override them. An odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2) {
			properties.setProperty(entries[i], entries[i + 1]);
		}
		// The file is named productId-appName.properties, the name the center resolves for
		// /config/{productId}/{appName}. It is written as UTF-8, and the center reads it as UTF-8,
		// so values such as 你好 survive.
		try (Writer writer = Files.newBufferedWriter(dir.resolve(productId + "-" + appName + ".properties"), StandardCharsets.UTF_8)) {
			properties.store(writer, null);
		}
	}

	/** Runs the main in the background, as Tomcat blocks it, and reads the monitor once it answers. */
	static String startAndReadMonitor(String monitorUrl, String... args) throws Exception {
		Thread thread = new Thread(() -> ProductGenerateStart.main(args));
		// A daemon thread, so a server that never returns cannot keep the test JVM alive after the
		// run.
		thread.setDaemon(true);
		thread.start();
		// Gives up after 60 seconds, or as soon as main has ended (for example by throwing), and
		// rethrows the last connection error.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				return new String(new URL(monitorUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !thread.isAlive()) {
					throw e;
				}
				// Connection refused just means Tomcat is not up yet; retry every 200 ms.
				Thread.sleep(200);
			}
		}
	}

	static String monitorJson() {
		// The expected monitor body includes the buildVersion system property; if it is unset, the
		// text "null" appears in its place.
		return "{\"success\":true,\"data\":{\"version\":\"" + System.getProperty("buildVersion") + "\"}}";
	}

	@Test
	void testOnlineStartTakesTheCentersConfigurationAndCallsBack() throws Exception {
		// greeting is an extra configuration key; the assertion below expects the app to copy it
		// into the system properties.
		config("1001", "demo", 18181, "greeting", "你好");
		System.setProperty("appName", "demo");
		System.setProperty("productId", "1001");
		// The arguments are profile, start mode and protocol; test with ONLINE fetches the
		// configuration for 1001/demo from the center.
		assertEquals(monitorJson(), startAndReadMonitor("http://127.0.0.1:18181/demo/monitor/monitor-app", "test", "ONLINE", "HTTP"));
		assertEquals("你好", System.getProperty("greeting"));
		assertEquals("1001", System.getProperty(Start.SYS_CUSTOMER_PRODUCT_ID_KEY));
		// The callback may land after the monitor already answers, so the test waits up to 10
		// seconds for 1001/demo to be recorded.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			while (!center.started().contains("1001/demo")) {
				Thread.sleep(100);
			}
		});
	}

	@Test
	void localStartReadsSystemPropertyProperties() throws Exception {
		System.setProperty("appName", "local");
		System.setProperty("webappPath", WEBAPP);
		System.setProperty("tomcatBaseDir", "target/tomcat");
		assertEquals(monitorJson(), startAndReadMonitor("http://127.0.0.1:18182/local/monitor/monitor-app", "prod", "LOCAL", "HTTP"));
		// A local start has no productId; if it called back, the center would have recorded
		// null/local.
		assertFalse(center.started().contains("null/local"));
	}

	@Test
	void prodOnlineStartIsRefusedByTheDeploymentCheck() {
		System.setProperty("appName", "demo");
		// With no arguments, main reaches the deployment check; the center refuses it, and main
		// throws with this message.
		RuntimeException e = assertThrows(RuntimeException.class, () -> ProductGenerateStart.main(new String[0]));
		assertEquals("应用校验失败！", e.getMessage());
	}

	@Test
	void refusedStarts() {
		// Each setProperty below clears one check so that the next one fires: appName first, then
		// the dev profile, then productId for test, then https.port for HTTPS.
		assertEquals("没有设置项目名称！！！",
				assertThrows(RuntimeException.class, () -> ProductGenerateStart.main(new String[] { "test", "ONLINE", "HTTP" })).getMessage());
		System.setProperty("appName", "demo");
		assertEquals("不支持以dev启动", assertThrows(UnsupportedOperationException.class,
				() -> ProductGenerateStart.main(new String[] { "dev", "LOCAL", "HTTP" })).getMessage());
		assertEquals("使用test启动项目，但System中确没有读取到productId!",
				assertThrows(RuntimeException.class, () -> ProductGenerateStart.main(new String[] { "test", "ONLINE", "HTTP" })).getMessage());
		System.setProperty("productId", "1001");
		assertEquals("以https启动,但未设置系统参数https.port",
				assertThrows(RuntimeException.class, () -> ProductGenerateStart.main(new String[] { "test", "ONLINE", "HTTPS" })).getMessage());
	}

	@Test
	void httpsStartServesTheMonitorOverTls() throws Exception {
		// Both stores are written to the root of the test classes, because the app receives them
		// only as bare names.
		Path classes = Path.of(StartTest.class.getResource("/").toURI());
		Path keystore = classes.resolve("test-keystore");
		Files.deleteIfExists(keystore);
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "tomcat", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-storepass", "changeit",
				"-keystore", keystore.toString()).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// A PKCS12 truststore holding only that certificate; it serves both the app, as
		// truststore, and this test's client.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("localhost", KeyStore.getInstance(keystore.toFile(), "changeit".toCharArray()).getCertificate("tomcat"));
		try (OutputStream out = Files.newOutputStream(classes.resolve("test-truststore"))) {
			trust.store(out, "changeit".toCharArray());
		}
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trust);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trustManagers.getTrustManagers(), null);
		// Replaces the JVM-wide default, so openStream in startAndReadMonitor accepts the
		// self-signed certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		// tomcatPort is 18186, while the monitor is read over TLS on https.port 18443.
		config("1005", "secure", 18186);
		System.setProperty("appName", "secure");
		System.setProperty("productId", "1005");
		System.setProperty("https.port", "18443");
		System.setProperty("keystore", "test-keystore");
		System.setProperty("truststore", "test-truststore");
		System.setProperty("keystore.password", "changeit");
		System.setProperty("truststore.password", "changeit");
		System.setProperty("keystore.alias", "tomcat");
		assertEquals(monitorJson(), startAndReadMonitor("https://127.0.0.1:18443/secure/monitor/monitor-app", "test", "ONLINE", "HTTPS"));
	}

	/** Starts an app whose configuration names a frontend zip of the given dependentProjectType; gives where its page would be unzipped. */
	static Path startWithFrontend(String productId, String appName, int port, String type) throws Exception {
		String folder = "front-" + productId;
		// The page is expected under the app's webapp path, in the zip's top-level folder. It is
		// deleted first so a file left over from an earlier run cannot pass the test.
		Path page = Path.of(AbstractConfigReplace.getWebappPath(), folder, "index.html");
		Files.deleteIfExists(page);
		Path zip = ZipUtilsTest.zip(dir.resolve(appName + ".zip"), folder + "/", "", folder + "/index.html", "<p>front</p>");
		// The app receives the type and the zip's file URL only through the center's
		// configuration.
		config(productId, appName, port, "dependentProjectType", type, "dependentDownloadUrl", zip.toUri().toString());
		System.setProperty("appName", appName);
		System.setProperty("productId", productId);
		assertEquals(monitorJson(), startAndReadMonitor("http://127.0.0.1:" + port + "/" + appName + "/monitor/monitor-app", "test", "ONLINE", "HTTP"));
		return page;
	}

	@Test
	void frontendZipIsUnzippedIntoTheWebappPathBeforeTomcatStarts() throws Exception {
		// With type 2, the page exists by the time the monitor answers.
		assertEquals("<p>front</p>", Files.readString(startWithFrontend("1002", "front", 18183, "2")));
	}

	@Test
	void anotherDependentProjectTypeLeavesTheWebappAlone() throws Exception {
		// With type 1, no page appears under the webapp.
		assertFalse(Files.exists(startWithFrontend("1003", "other", 18184, "1")));
	}

	@Test
	void failedFrontendDownloadStopsTheStart() throws IOException {
		config("1004", "broken", 18185, "dependentProjectType", "2", "dependentDownloadUrl", dir.resolve("missing.zip").toUri().toString());
		System.setProperty("appName", "broken");
		System.setProperty("productId", "1004");
		// main must return within 30 seconds instead of blocking. Afterwards nothing listens on
		// 18185, so the connection attempt throws.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ProductGenerateStart.main(new String[] { "test", "ONLINE", "HTTP" }));
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", 18185).close());
	}

	@Test
	void reflushProcessRunsProcessOnlyWithAConfiguration() throws IOException {
		config("1001", "demo", 18181);
		// Loads the test profile's local settings, as a real start would, before reflushProcess is
		// called directly without main.
		Start.loadLocalProperties(SpringProfile.test);
		int[] processed = { 0 };
		// This subclass counts process calls and loads nothing, so only reflushProcess is
		// exercised.
		AbstractConfigReplace replace = new AbstractConfigReplace() {
			@Override
			public void process() {
				processed[0]++;
			}

			@Override
			public void loadProperties() {
			}
		};
		replace.reflushProcess("1001", "demo");
		assertEquals(1, processed[0]);
		// For an unknown pair the center sends data null; reflushProcess throws and process is not
		// called again.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> replace.reflushProcess("9999", "none"));
		assertEquals("获取配置信息为空", e.getMessage());
		assertEquals(1, processed[0]);
		File file = dir.resolve("replaced.json").toFile();
		// The file receives the center's JSON for 1001/demo, in which tomcatPort appears as a
		// quoted string.
		replace.replaceFile(file, "http://127.0.0.1:18090/config/1001/demo");
		assertTrue(Files.readString(file.toPath()).contains("\"tomcatPort\":\"18181\""));
	}
}
