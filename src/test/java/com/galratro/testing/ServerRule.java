package com.galratro.testing;

import org.junit.rules.ExternalResource;

import standin.BackendServer;

/**
 * Runs the stand-in back end on the manifest's port (ZK_SERVER_URL) around each test. While
 * another test run holds the port, it waits for it (up to two minutes).
 */
public class ServerRule extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            server = new BackendServer();
            try {
                server.start();
                return;
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BackendServer server() {
        return server;
    }
}
