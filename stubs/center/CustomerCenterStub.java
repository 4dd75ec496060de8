/*
 * Stand-in for the customer center, a server that can't be had here: a small HTTP server on this
 * machine's loopback that answers the three calls Start makes.
 *   /config/{productId}/{appName}    the system configuration, read from DATA_DIR/{productId}-{appName}.properties
 *                                    ({"success":true,"data":{...}}); an unknown pair gets no data
 *   /check/{ip}                      the deployment (licence) check: always refused
 *   /callback/{productId}/{appName}  records that the app started and answers what it recorded
 * Run: java stubs/center/CustomerCenterStub.java [port, default 18090] [data dir, default stubs/center/data]
 */
package center;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class CustomerCenterStub {
	private final HttpServer server;
	private final List<String> started = new CopyOnWriteArrayList<>();

	public CustomerCenterStub(int port, Path dataDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/config/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			Path file = dataDir.resolve(path[2] + "-" + path[3] + ".properties");
			if (!Files.isRegularFile(file)) {
				System.out.println("[客户中心] 产品[" + path[2] + "]下的项目[" + path[3] + "]没有配置");
				answer(exchange, false, "null");
				return;
			}
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
			answer(exchange, true, properties.stringPropertyNames().stream()
					.map(key -> quote(key) + ":" + quote(properties.getProperty(key)))
					.collect(Collectors.joining(",", "{", "}")));
		});
		server.createContext("/check/", exchange -> {
			System.out.println("[客户中心] 拒绝应用校验: " + exchange.getRequestURI().getPath());
			answer(exchange, false, "null");
		});
		server.createContext("/callback/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String app = path[2] + "/" + path[3];
			started.add(app);
			System.out.println("[客户中心] 已启动: " + app);
			answer(exchange, true, quote(app));
		});
	}

	public void start() {
		server.start();
		System.out.println("[客户中心] 监听 " + server.getAddress());
	}

	public void stop() {
		server.stop(0);
	}

	/** productId/appName of each start that called back, in order. */
	public List<String> started() {
		return started;
	}

	private static void answer(HttpExchange exchange, boolean success, String data) throws IOException {
		byte[] body = ("{\"success\":" + success + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/center/data");
		new CustomerCenterStub(port, dataDir).start();
	}
}
