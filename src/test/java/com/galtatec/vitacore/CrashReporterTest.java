/*
 * Checks that one crash report lands in logs/vitacore-errors.log and is also posted to the
 * configured webhook, here a JDK HttpServer on the loopback address whose received body is handed
 * to the test through a CompletableFuture.
 */
package com.galtatec.vitacore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CrashReporterTest extends PluginTest {

    @Test
    void reportsToTheLogFileAndTheWebhook() throws Exception {
        CompletableFuture<String> posted = new CompletableFuture<>();
        // Port 0 lets the OS pick a free port, which is read back below to build the webhook URL.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/hook", exchange -> {
            posted.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 answers with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        try {
            write("plugins/VitaCore/config.yml", "diagnostics:\n  discord_webhook:\n    enabled: true\n    url: http://127.0.0.1:"
                    + receiver.getAddress().getPort() + "/hook\n");
            // The quotes in the context must be escaped both in the log text and in the JSON body.
            start(false).getCrashReporter().report("Saving \"kits\"", new IllegalStateException("disk full"));

            String log = Files.readString(root.resolve("logs/vitacore-errors.log"));
            assertTrue(log.contains("CONTEXT: Saving \"kits\""), log);
            assertTrue(log.contains("java.lang.IllegalStateException: disk full\n\tat com.galtatec.vitacore."), log);
            // The 10-second limit fails the test instead of hanging when no post ever arrives.
            String json = posted.get(10, TimeUnit.SECONDS);
            assertTrue(json.startsWith("{\"embeds\": [{\"title\": \"Critical Error in VitaCore\""), json);
            // In the JSON the quotes appear as \" and the line break as \n, hence the doubled
            // escapes in this Java literal.
            assertTrue(json.contains("**Context:** Saving \\\"kits\\\"\\n**Error:** IllegalStateException: disk full"), json);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            receiver.stop(0);
        }
    }
}
