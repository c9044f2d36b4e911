package com.garmerex.carkeeper;

import com.garmerex.carkeeper.stubserver.CarKeeperServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs the stand-in backend of stubs/server on the port the app's URLs name, for one test class
 * (@ClassRule) or test (@Rule), on its data file or a given one. Feedback goes to a temporary
 * log, {@link #feedbackLog}.
 */
public class StubServer extends ExternalResource {
    public Path feedbackLog;
    private final Path data;
    private HttpServer server;

    public StubServer() {
        this(Paths.get("stubs/server/data.txt"));
    }

    public StubServer(Path data) {
        this.data = data;
    }

    @Override
    protected void before() throws Throwable {
        feedbackLog = Files.createTempFile("feedback", ".log");
        // another build on this machine may hold the port for a moment
        for (int attempt = 0; ; attempt++) {
            try {
                server = CarKeeperServer.start(CarKeeperServer.DEFAULT_PORT, data, feedbackLog);
                return;
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @Override
    protected void after() {
        server.stop(0);
        try {
            Files.deleteIfExists(feedbackLog);
        } catch (IOException e) {
            // a temporary file
        }
    }
}
