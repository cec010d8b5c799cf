// Stand-in for the Graph API v2.2 videos edge of a group, over videos.txt beside this file: a line a
// video (group, id, length, poster's id and name), or a group alone for a group with none.
// GET /v2.2/{group}/videos answers pages of 25 in Graph's shape, resuming after the "after" cursor;
// /picture.png is every video's picture. Plain sockets, as com.sun.net.httpserver refuses the '|'
// in the app's access_token. From the project's root: java stubs/graph/GraphServer.java [port]
package graph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class GraphServer {
    private final List<String[]> videos = new ArrayList<>();
    private final ServerSocket socket;
    public final String url;

    public GraphServer(int port) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/graph/videos.txt"))) {
            videos.add(line.split(" ", 5));
        }
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (true) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) {
                    // read the headers through, so that closing sends the whole answer
                }
                respond(client.getOutputStream(), target);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void respond(OutputStream out, String target) throws IOException {
        // Only the path and the after parameter are read. access_token, fields and limit are
        // ignored, so a page is always at most 25 rows, while Graph honours limit.
        String[] path = target.split("\\?")[0].split("/");
        String status = "200 OK", type = "application/json";
        byte[] body;
        if (target.equals("/picture.png")) {
            type = "image/png";
            body = Files.readAllBytes(Path.of("stubs/graph/picture.png"));
        } else if (path.length == 4 && path[1].equals("v2.2") && path[3].equals("videos") && known(path[2])) {
            // Cursors here are plain video ids, while Graph's cursors are opaque strings.
            String after = target.contains("after=") ? target.replaceAll(".*after=([^&]*).*", "$1") : null;
            body = page(path[2], after).getBytes(StandardCharsets.UTF_8);
        } else {
            status = "404 Not Found";
            body = "{\"error\":{\"message\":\"Unknown path\",\"code\":100}}".getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
    }

    private boolean known(String group) {
        for (String[] video : videos) {
            if (video[0].equals(group)) {
                return true;
            }
        }
        return false;
    }

    private String page(String group, String after) {
        List<String[]> rows = new ArrayList<>();
        for (String[] video : videos) {
            if (video[0].equals(group) && video.length == 5) {
                rows.add(video);
                if (video[1].equals(after)) {
                    rows.clear();
                }
            }
        }
        if (rows.isEmpty()) {
            return "{\"data\":[]}";
        }
        List<String[]> shown = rows.subList(0, Math.min(25, rows.size()));
        StringBuilder data = new StringBuilder();
        for (String[] v : shown) {
            data.append(data.length() == 0 ? "" : ",").append(String.format(
                    "{\"length\":%s,\"from\":{\"name\":\"%s\",\"id\":\"%s\"},\"source\":\"%svideo/%s.mp4\",\"picture\":\"%spicture.png\",\"id\":\"%s\"}",
                    v[2], v[4], v[3], url, v[1], url, v[1]));
        }
        String last = shown.get(shown.size() - 1)[1];
        // Paging never includes a previous link, which Graph's cursor paging can carry.
        String next = rows.size() > 25 ? ",\"next\":\"" + url + "v2.2/" + group + "/videos?after=" + last + "\"" : "";
        return "{\"data\":[" + data + "],\"paging\":{\"cursors\":{\"before\":\"" + rows.get(0)[1]
                + "\",\"after\":\"" + last + "\"}" + next + "}}";
    }

    public static void main(String[] args) throws Exception {
        GraphServer server = new GraphServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Graph stand-in at " + server.url + "v2.2/ (graph.url)");
        Thread.currentThread().join();
    }
}
