/*
 * Stand-in for the two servers the SDK talks to, which can't be had here: the configuration
 * matrix server (GET: matrix.json of this folder with an ETag, 304 on a matching If-None-Match)
 * and the Hydra collector (POST on any path: prints each track of the batch, answers 200).
 * HTTPS on 127.0.0.1:443 with the self-signed certificate of standin.jks, whose SAN names
 * matrix.example and hydra.example; runs reach it through -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/standin.jks. Plain sockets, since the SDK reads the header
 * "ETag" in exactly that case, which the JDK's HttpServer would rewrite.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final int PORT = 443;
    private static final Pattern TRACK = Pattern.compile("\"([^\"]*)\"");

    private final Path matrix;
    private final ServerSocket serverSocket;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public StandInServer(Path folder) throws Exception {
        matrix = folder.resolve("matrix.json");
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(folder.resolve("standin.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        serverSocket = ssl.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getLoopbackAddress());

        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Each track received so far, as "path track", in order of arrival.
     */
    public List<String> getReceived() {
        return received;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));

            OutputStream out = socket.getOutputStream();
            if ("POST".equals(request[0])) {
                String batch = new String(body, StandardCharsets.UTF_8);
                Matcher track = TRACK.matcher(batch.substring(batch.indexOf('[') + 1));
                while (track.find()) {
                    received.add(request[1] + " " + track.group(1));
                    System.out.println("collector " + request[1] + ": " + track.group(1));
                }
                respond(out, "200 OK", "", new byte[0]);
            } else {
                byte[] content = Files.readAllBytes(matrix);
                String etag = "\"" + Integer.toHexString(Arrays.hashCode(content)) + "\"";
                if (etag.equals(headers.get("if-none-match"))) {
                    System.out.println("matrix " + request[1] + ": 304 Not Modified");
                    respond(out, "304 Not Modified", "ETag: " + etag + "\r\n", new byte[0]);
                } else {
                    System.out.println("matrix " + request[1] + ": 200, ETag " + etag);
                    respond(out, "200 OK", "ETag: " + etag + "\r\nContent-Type: application/json\r\n", content);
                }
            }
        } catch (Exception e) {
            System.out.println("stand-in server: " + e);
        }
    }

    private static void respond(OutputStream out, String status, String headers, byte[] content) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + content.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(Paths.get(args.length > 0 ? args[0] : "stubs"));
        System.out.println("Stand-in matrix and collector server on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
