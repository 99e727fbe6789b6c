/*
 * Stand-in for the app's backend server at https://backend.example/ (the real one can't be had):
 * HTTPS on the loopback address with the self-signed certificate in stubs/backend.p12 (for
 * backend.example; the app pins its copy, assets/yanbaba.cc.cer). The name reaches this machine (127.0.0.1) only
 * through -Djdk.net.hosts.file=stubs/hosts. Answers come from an in-memory Store seeded from
 * seed.json; each area class registers its endpoints on the Router.
 *
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp <classes>:<gson> com.sydara.backend.BackendServer [port]
 * (port 443 by default, which the app's URL needs; -Dbackend.home=<dir> if not run from the
 * project root).
 */
package com.sydara.backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final char[] STORE_PASSWORD = "standin".toCharArray();

	private final HttpsServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	public final Store store;
	public final Router router;

	public BackendServer(int port) throws Exception {
		this(new File(System.getProperty("backend.home", "stubs")), port);
	}

	/** home is the stubs folder: it holds backend.p12 and com/sydara/backend/seed.json and media/. */
	public BackendServer(File home, int port) throws Exception {
		store = new Store(new File(home, "com/sydara/backend"));
		router = new Router(store);
		new AccountApi(router);
		new HomeApi(router);
		new CourseApi(router);
		new BrowseApi(router);
		new CatalogueApi(router);
		new OrderApi(router);
		new LearningApi(router);
		new UserCentreApi(router);
		new DistributionApi(router);
		new EntryApi(router);

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(home, "backend.p12"))) {
			keyStore.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("backend.example"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", router);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		new BackendServer(port).start();
		System.out.println("Backend stand-in: https://backend.example:" + port + "/ on " + InetAddress.getByName("backend.example").getHostAddress());
	}
}
