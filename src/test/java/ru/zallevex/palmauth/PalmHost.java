package ru.zallevex.palmauth;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import ru.zallevex.palmauth.example.PalmExample;

/** Drives the example host as a person would: typed actions in, what it prints out. One boot a JVM. */
final class PalmHost {

    static Path dir;
    /**
     * Collects everything printed. run() clears it first, so each call returns only its own
     * output.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    /** Writes the files (path, text pairs) into a fresh game directory, loads the mod and starts the server; returns the boot log. */
    static String boot(boolean dedicated, String... files) throws Exception {
        dir = Files.createTempDirectory("palm");
        // Files come as path, text pairs. An odd count throws on the missing text.
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        PrintStream tee = new PrintStream(OUT, true, StandardCharsets.UTF_8);
        // stderr goes to the same buffer, so errors show up in the returned text too.
        System.setOut(tee);
        System.setErr(tee);
        PalmExample.load(dir);
        PalmExample.start(dedicated);
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Runs the actions and returns all that was printed meanwhile. */
    static String run(String... actions) throws Exception {
        OUT.reset();
        for (String action : actions) PalmExample.act(action);
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** The register tab filled in and confirmed, then the palm clicked after a human pause. */
    static String[] register(String email, String password) {
        // The 600 ms pause before the palm click is what makes the captcha pass. Without it the
        // click fails.
        return new String[] {"type 3 " + email, "type 4 " + password, "type 5 " + password, "click 6", "wait 600", "click 1"};
    }

    static void write(String path, String text) throws Exception {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 × 50 ms = 5 s and returns quietly on timeout. Callers must assert
        // afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }

    private PalmHost() {}
}
