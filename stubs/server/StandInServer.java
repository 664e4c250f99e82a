/*
 * Stand-in for the game's server, which can't be had: it serves the files of a folder over HTTP
 * (pages, pictures under server_pics/, object views for get_obj_view.php?id=N from views/N),
 * prints each request with its form fields, and relays text lines between the clients of a TCP
 * port (the line channel). Start: java -cp target/classes server.StandInServer [folder] [http port] [line port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

public final class StandInServer {

    private final File root;
    private final HttpServer http;
    private final ServerSocket lines;
    private final List clients = new Vector();
    /** Where requests are printed. */
    public PrintStream log = System.out;

    public StandInServer(File root, int httpPort, int linePort) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        lines = new ServerSocket(linePort, 50, java.net.InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        http.start();
        Thread t = new Thread(this::acceptLines);
        t.setDaemon(true);
        t.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int linePort() {
        return lines.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            lines.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        StringBuilder line = new StringBuilder(ex.getRequestMethod() + " " + ex.getRequestURI());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.indexOf("boundary=") >= 0) {
            line.append(formFields(new String(body, "UTF-8"), type.substring(type.indexOf("boundary=") + 9)));
        }
        log.println(line);
        File file = path.endsWith("get_obj_view.php") && query != null && query.startsWith("id=")
                ? new File(root, "views/" + query.substring(3)) : new File(root, path.endsWith("/") ? path + "index.html" : path);
        byte[] reply = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath()) ? readAll(new FileInputStream(file)) : null;
        ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        }
        ex.close();
    }

    /** " name=value" for each part of a multipart form. */
    static String formFields(String body, String boundary) {
        StringBuilder sb = new StringBuilder();
        String[] parts = body.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String part : parts) {
            int name = part.indexOf("name=\"");
            int blank = part.indexOf("\r\n\r\n");
            if (name >= 0 && blank > name) {
                String value = part.substring(blank + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                sb.append(' ').append(part, name + 6, part.indexOf('"', name + 6)).append('=').append(value);
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void acceptLines() {
        while (!lines.isClosed()) {
            try {
                Socket s = lines.accept();
                clients.add(s);
                Thread t = new Thread(() -> relay(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends each line a client writes to every other client. */
    private void relay(Socket from) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(from.getInputStream(), "UTF-8"));
            for (String l; (l = in.readLine()) != null; ) {
                log.println("line: " + l);
                for (Object o : clients.toArray()) {
                    Socket to = (Socket) o;
                    if (to != from) {
                        to.getOutputStream().write((l + "\r\n").getBytes("UTF-8"));
                        to.getOutputStream().flush();
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        }
        clients.remove(from);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server/www"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 8081);
        s.start();
        System.out.println("serving " + s.root + " on http://127.0.0.1:" + s.httpPort() + "/, lines on " + s.linePort());
    }
}
