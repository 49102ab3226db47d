package com.fenvonix.aiolifesteal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

// Runs the stand-in server with the plug-in, driven through its console as a player would
public abstract class ServerTestBase {

    @TempDir
    protected Path folder;

    /**
     * One buffer for all server output; run clears it first, so each call returns only what its
     * own lines printed.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    protected Console console;

    protected void start() throws Exception {
        server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        console = new Console(server);
    }

    /**
     * Safe to call twice, so a test may stop the server and the AfterEach still runs.
     */
    protected void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @AfterEach
    void stopServer() {
        stop();
    }

    // Writes auction.yml before the server starts, in place of the default
    protected void config(String yaml) throws IOException {
        Path file = dataFile("auction.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    protected Path dataFile(String name) {
        return folder.resolve("plugins/AioLifesteal").resolve(name);
    }

    // Runs console lines and returns what they printed
    protected String run(String... lines) {
        output.reset();
        for (String line : lines) {
            console.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    // Alice lists stones named "Item 1" to "Item N" priced 1 to N, apart in time so that their order is known
    protected void listNamedStones(int count) throws InterruptedException {
        for (int i = 1; i <= count; i++) {
            run("give Alice STONE 1 Item " + i, "Alice /ah sell " + i);
            // 2 ms apart so no two listings share a listedAt millisecond and the time order is
            // fixed.
            Thread.sleep(2);
        }
    }

    protected Player player(String name) {
        return server.findPlayer(name);
    }

    protected double balance(String name) {
        return console.economy().getBalance(player(name));
    }
}
