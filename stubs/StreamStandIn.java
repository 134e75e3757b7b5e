// Stand-in for a SHOUTcast-style stream server (a live audio stream and its 7.html status page),
// which cannot be reached from here. It plays the remote side only, on 127.0.0.1:
//   /stream        the audio file, looped and paced to its bitrate as a live stream
//   /audio/<name>  a file of the audio file's folder as a plain download (404 when absent)
//   /7.html        CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
//                  from its own figures: open /stream connections, their peak, the max setting,
//                  distinct client addresses, and the bitrate and song title of the file it streams.
// Run with the Java 17 source launcher, no build:
//   java stubs/StreamStandIn.java [port (8765; 0 = any free)] [audioFile (stubs/audio/t1.mp3)] [maxListeners (100)]
// Its first line of output is "StreamStandIn listening on http://127.0.0.1:PORT/".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamStandIn {

    private static final AtomicInteger current = new AtomicInteger();
    private static final AtomicInteger peak = new AtomicInteger();
    private static final Set<String> unique = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path audio = Path.of(args.length > 1 ? args[1] : "stubs/audio/t1.mp3").toAbsolutePath();
        int max = args.length > 2 ? Integer.parseInt(args[2]) : 100;
        byte[] data = Files.readAllBytes(audio);
        int bitrate = bitrate(data);
        String song = songTitle(audio, data);
        String type = contentType(audio);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/7.html", ex -> {
            String body = "<html><body>" + current.get() + ",1," + peak.get() + "," + max + ","
                    + unique.size() + "," + bitrate + "," + song + "</body></html>";
            send(ex, 200, "text/html", body.getBytes(StandardCharsets.ISO_8859_1));
        });
        server.createContext("/stream", ex -> stream(ex, data, type, bitrate));
        server.createContext("/audio/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/audio/".length());
            Path file = audio.getParent().resolve(name);
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            } else {
                send(ex, 200, contentType(file), Files.readAllBytes(file));
            }
        });
        server.start();
        System.out.println("StreamStandIn listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // One listener: the file over and over, paced to its bitrate, until the client goes away.
    private static void stream(HttpExchange ex, byte[] data, String type, int bitrate) throws IOException {
        unique.add(ex.getRemoteAddress().getAddress().getHostAddress());
        peak.accumulateAndGet(current.incrementAndGet(), Math::max);
        int perSecond = Math.max(bitrate, 8) * 1000 / 8;
        int chunk = Math.max(perSecond / 4, 1);
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, 0);
            for (int pos = 0; ; ) {
                int n = Math.min(chunk, data.length - pos);
                out.write(data, pos, n);
                out.flush();
                pos = (pos + n) % data.length;
                Thread.sleep(1000L * n / perSecond);
            }
        } catch (IOException e) {
            // the listener left
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            current.decrementAndGet();
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(Path file) throws IOException {
        String type = Files.probeContentType(file);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        }
        return type != null ? type : "application/octet-stream";
    }

    // kbps from the first MP3 frame header (after an ID3v2 tag), or an Ogg Vorbis nominal bitrate; else 0.
    static int bitrate(byte[] d) {
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int start = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            start = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        for (int i = start; i + 3 < d.length; i++) {
            int b1 = d[i + 1] & 0xff;
            if ((d[i] & 0xff) == 0xff && (b1 & 0xe0) == 0xe0 && ((b1 >> 1) & 3) == 1) {
                int index = (d[i + 2] & 0xff) >> 4;
                if (index > 0 && index < 15) {
                    return ((b1 >> 3) & 3) == 3 ? mpeg1[index] : mpeg2[index];
                }
            }
        }
        byte[] vorbis = "\u0001vorbis".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i + 27 < d.length; i++) {
            int j = 0;
            while (j < vorbis.length && d[i + j] == vorbis[j]) {
                j++;
            }
            if (j == vorbis.length) {
                int at = i + 20; // packet type and "vorbis" (7), version (4), channels (1), rate (4), maximum (4)
                int nominal = (d[at] & 0xff) | (d[at + 1] & 0xff) << 8 | (d[at + 2] & 0xff) << 16 | d[at + 3] << 24;
                return Math.max(nominal, 0) / 1000;
            }
        }
        return 0;
    }

    // "artist - title" from an ID3v1 tag, else the file name without its extension.
    static String songTitle(Path file, byte[] d) {
        if (d.length >= 128 && d[d.length - 128] == 'T' && d[d.length - 127] == 'A' && d[d.length - 126] == 'G') {
            String title = field(d, d.length - 125);
            String artist = field(d, d.length - 95);
            if (!title.isEmpty()) {
                return artist.isEmpty() ? title : artist + " - " + title;
            }
        }
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String field(byte[] d, int at) {
        return new String(d, at, 30, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
    }
}
