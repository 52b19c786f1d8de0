/*
 * Stand-in server for the outside hosts the app calls (replaces the vendor's web servers in local runs and
 * tests; the host names go to 127.0.0.1 through stubs/hosts as -Djdk.net.hosts.file).
 *   java StandInServer --keys <outDir> [<stubsDir>]  makes <outDir>/server.jks and truststore.jks (password
 *       "changeit", SAN = every host in <stubsDir>/hosts; stubsDir defaults to "stubs"), unless both exist.
 *   java StandInServer <outDir> <stubsDir>  serves http on 127.0.0.1:80 and https on 127.0.0.1:443 from
 *       <stubsDir>/data until its parent process ends.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        if (args[0].equals("--keys")) {
            makeKeys(Path.of(args[1]), Path.of(args.length > 2 ? args[2] : "stubs"));
        } else {
            serve(Path.of(args[0]), Path.of(args[1]));
        }
    }

    private static void makeKeys(Path outDir, Path stubsDir) throws IOException, InterruptedException {
        Path server = outDir.resolve("server.jks");
        Path trust = outDir.resolve("truststore.jks");
        if (Files.exists(server) && Files.exists(trust)) {
            return;
        }
        Files.createDirectories(outDir);
        Files.deleteIfExists(server);
        Files.deleteIfExists(trust);
        StringJoiner san = new StringJoiner(",dns:", "SAN=dns:", "");
        for (String line : Files.readAllLines(stubsDir.resolve("hosts"))) {
            String[] names = line.split("#")[0].trim().split("\\s+");
            for (int i = 1; i < names.length; i++) {
                san.add(names[i]);
            }
        }
        Path cert = outDir.resolve("server.cer");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=catalog.example", "-ext", san.toString(),
                "-storetype", "JKS", "-keystore", server.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", server.toString(), "-storepass", PASSWORD,
                "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(),
                "-storetype", "JKS", "-keystore", trust.toString(), "-storepass", PASSWORD);
        Files.delete(cert);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed: " + command);
        }
    }

    private static void serve(Path outDir, Path stubsDir) throws Exception {
        ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        Path dataDir = stubsDir.resolve("data");
        HttpHandler core = new CoreHandler(dataDir);
        HttpHandler products = new ProductsHandler(dataDir);
        HttpHandler soap = new SoapHandler(dataDir);
        HttpHandler dispatcher = exchange -> {
            String path = exchange.getRequestURI().getPath();
            HttpHandler handler = path.endsWith(".png") || path.endsWith(".jpg") ? core
                    : path.contains("/products/") || path.startsWith("/catalog/pdf.do") ? products
                    : path.startsWith("/md-contact-medWeb/") ? soap
                    : core;
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                if (exchange.getResponseCode() == -1) {
                    exchange.sendResponseHeaders(500, -1);
                }
            } finally {
                exchange.close();
            }
            log(exchange);
        };

        KeyStore keys = KeyStore.getInstance(outDir.resolve("server.jks").toFile(), PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", dispatcher);
            server.setExecutor(pool);
            server.start();
        }
        System.out.println("StandInServer ready: http 127.0.0.1:80, https 127.0.0.1:443, data " + dataDir);
    }

    private static void log(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        System.out.println(exchange.getRequestMethod() + " " + (host == null ? "-" : host.replaceFirst(":\\d+$", ""))
                + " " + exchange.getRequestURI() + " " + exchange.getResponseCode());
    }
}
