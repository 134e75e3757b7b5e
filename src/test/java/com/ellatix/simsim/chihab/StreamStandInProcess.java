package com.ellatix.simsim.chihab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the stream server stand-in, stubs/StreamStandIn.java, in its own JVM for a test (Java's
 * source launcher, from the project folder, as `mvn test` runs). Port 0 takes any free port; the
 * shipped data of Audio106593 names localhost:8765. Close it to stop it.
 */
public final class StreamStandInProcess implements AutoCloseable {
    public final int port;
    private final Process process;

    public StreamStandInProcess(int port) throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StreamStandIn.java",
                String.valueOf(port), "stubs/audio/t1.mp3").redirectErrorStream(true).start();
        // Its first line says where it listens, once it does; anything else is why it could not.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // A null line means the child exited without output; it is destroyed before throwing
        // because the caller never gets an object to close.
        if (line == null || !line.startsWith("StreamStandIn listening on")) {
            close();
            throw new IOException("stream stand-in did not start: " + line);
        }
        this.port = Integer.parseInt(line.replaceAll(".*:(\\d+)/$", "$1"));
    }

    /** http://localhost:PORT plus the path. */
    public String url(String path) {
        return "http://localhost:" + port + path;
    }

    @Override
    public void close() {
        process.destroy();
        try {
            // Waiting ensures the child has exited before close returns; an interrupt is
            // re-flagged rather than swallowed.
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
