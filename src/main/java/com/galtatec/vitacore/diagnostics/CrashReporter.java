/*
 * Builds a plain-text diagnostic block for a caught error and sends it to up to three places: the
 * plugin logger, an appended log file, and a Discord webhook. The constructor reads the on/off
 * switches and the webhook URL from the plugin config once, so later config edits do not reach an
 * existing instance. report is the single entry point. It always logs to the console first, then
 * passes the same text to saveToFile and sendDiscordWebhook when each is enabled. The webhook
 * request is sent asynchronously, so report returns before any response arrives.
 */
package com.galtatec.vitacore.diagnostics;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class CrashReporter {

    private final Plugin plugin;
    private final boolean logToFile;
    private final boolean webhookEnabled;
    private final String webhookUrl;
    /**
     * One client is created per reporter and reused for every webhook post.
     */
    private final HttpClient httpClient;

    public CrashReporter(Plugin plugin) {
        this.plugin = plugin;
        this.logToFile = plugin.getConfig().getBoolean("diagnostics.log_errors_to_file", true);
        this.webhookEnabled = plugin.getConfig().getBoolean("diagnostics.discord_webhook.enabled", false);
        this.webhookUrl = plugin.getConfig().getString("diagnostics.discord_webhook.url", "");
        this.httpClient = HttpClient.newHttpClient();
    }

    /**
     * context is free text describing where the failure happened. throwable must be non-null,
     * since its class and message are read directly. The diagnostic string is rebuilt on each
     * call, so the timestamp and memory figures reflect the moment of the error.
     */
    public void report(String context, Throwable throwable) {
        // Log to console with standard Java logger
        plugin.getLogger().log(Level.SEVERE, "An error occurred: " + context, throwable);

        // Gather critical diagnostics
        StringBuilder sb = new StringBuilder();
        sb.append("=========================================\n");
        sb.append("TIMESTAMP: ").append(LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)).append("\n");
        sb.append("CONTEXT: ").append(context).append("\n");
        sb.append("ERROR: ").append(throwable.getClass().getName())
          .append(": ").append(throwable.getMessage()).append("\n");
        
        Runtime runtime = Runtime.getRuntime();
        sb.append("OS: ").append(System.getProperty("os.name"))
          .append(" (").append(System.getProperty("os.version")).append(")\n");
        sb.append("JAVA VERSION: ").append(System.getProperty("java.version")).append("\n");
        // Byte counts are divided by 1,048,576 with integer division, so they are truncated to
        // whole megabytes; for example, 1,572,864 free bytes prints as 1 MB.
        sb.append("FREE MEMORY: ").append(runtime.freeMemory() / (1024 * 1024)).append(" MB\n");
        sb.append("TOTAL MEMORY: ").append(runtime.totalMemory() / (1024 * 1024)).append(" MB\n");
        sb.append("MAX MEMORY: ").append(runtime.maxMemory() / (1024 * 1024)).append(" MB\n");
        sb.append("CORES: ").append(runtime.availableProcessors()).append("\n");
        sb.append("SERVER VERSION: ").append(Bukkit.getVersion()).append("\n");
        sb.append("=========================================\n");

        // 1. Save to file if enabled
        if (logToFile) {
            saveToFile(sb.toString(), throwable);
        }

        // 2. Send to Discord Webhook if enabled
        if (webhookEnabled && webhookUrl != null && !webhookUrl.isEmpty()) {
            sendDiscordWebhook(context, throwable, sb.toString());
        }
    }

    private void saveToFile(String diagInfo, Throwable throwable) {
        try {
            // Resolves to a logs folder two directories above the plugin's data folder, creating
            // it and any missing parents on first use.
            File logsDir = new File(plugin.getDataFolder().getParentFile().getParentFile(), "logs");
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
            File file = new File(logsDir, "vitacore-errors.log");
            // The true flag appends, so every report adds to the same file. The diagnostic header
            // is written first and the stack trace follows through the PrintWriter wrapping the
            // same FileWriter. Both writers are closed when the block ends.
            try (FileWriter fw = new FileWriter(file, true);
                 PrintWriter pw = new PrintWriter(fw)) {
                fw.write(diagInfo);
                throwable.printStackTrace(pw);
                fw.write("\n\n");
            }
        } catch (Exception e) {
            // A failed file write is turned into a warning here, so it does not propagate out of
            // report.
            plugin.getLogger().log(Level.WARNING, "Failed to write diagnostic error to log file", e);
        }
    }

    // Escapes text for embedding inside a JSON string literal
    private static String escapeJson(String text) {
        // Backslashes are replaced first; doing it later would double the backslashes just added
        // for quotes and control characters.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\t", "\\t");
    }

    private void sendDiscordWebhook(String context, Throwable throwable, String diagInfo) {
        String title = "Critical Error in " + escapeJson(plugin.getName());
        // The literal backslash-n here is already a JSON escape, so it becomes a line break in the
        // embed. The exception's simple class name is inserted without escaping.
        String description = "**Context:** " + escapeJson(String.valueOf(context)) + "\\n**Error:** " + throwable.getClass().getSimpleName() + ": " + escapeJson(String.valueOf(throwable.getMessage()));
        
        // Minimal diagnostic escaping for JSON
        String details = escapeJson(diagInfo);
        // Cap message size
        if (details.length() > 1000) {
            // The cut is applied to the escaped text, so escape sequences count toward the 1000. A
            // 1200-character result keeps its first 1000 characters plus three dots.
            details = details.substring(0, 1000) + "...";
        }

        // The payload is assembled by hand, so every interpolated value must already be escaped.
        // The surrounding triple backticks wrap the details in a code block.
        String json = "{"
                + "\"embeds\": [{"
                + "\"title\": \"" + title + "\","
                + "\"color\": 15158332," // Red color
                + "\"description\": \"" + description + "\","
                + "\"fields\": [{"
                + "\"name\": \"System Diagnostics\","
                + "\"value\": \"```\\n" + details + "\\n```\""
                + "}]"
                + "}]"
                + "}";

        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                    .build();

            // sendAsync returns at once. The callback runs later, when a response arrives, and
            // logs a warning only for statuses outside 200 to 299.
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            plugin.getLogger().warning("Discord webhook returned status code: " + response.statusCode());
                        }
                    });
        } catch (Exception e) {
            // This catch covers building the request, for example URI.create rejecting a malformed
            // URL.
            plugin.getLogger().log(Level.WARNING, "Failed to dispatch Discord error webhook", e);
        }
    }
}
