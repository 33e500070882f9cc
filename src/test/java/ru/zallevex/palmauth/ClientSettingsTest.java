/*
 * Boots a dedicated server with a minimum password length of 5, news disabled and a client config
 * that hides the character screen. Boot then copies the bundled auth background into config/palm,
 * and the tests check that this copy is drawn as a custom texture.
 */
package ru.zallevex.palmauth;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zallevex.palmauth.PalmHost.run;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A client that skips the character screen, a custom background, and a server config that changes registration. */
class ClientSettingsTest {

    @BeforeAll
    static void boot() throws Exception {
        // Two path and text pairs; the client config starts with an empty sessions object.
        PalmHost.boot(true, "config/palmauth-common.toml", "[auth]\nminPasswordLength = 5\n[news]\nenabled = false\n",
                "config/palm-auth-client.json", "{\"showCharacterScreen\": false, \"sessions\": {}}");
        // The bundled PNG is read from the test classpath and copied under config/palm, where the
        // test expects the override to be picked up.
        try (InputStream png = ClientSettingsTest.class.getResourceAsStream("/assets/palmauth/textures/gui/bg_auth.png")) {
            Files.createDirectories(PalmHost.dir.resolve("config/palm"));
            Files.copy(png, PalmHost.dir.resolve("config/palm/bg_auth.png"));
        }
    }

    @Test
    void confirmsAtOnceWithoutTheCharacterScreen() throws Exception {
        run("join Max");
        // abcde is five characters, exactly the configured minimum, so registration must succeed.
        run(PalmHost.register("max@example.com", "abcde"));
        String out = run("screen", "player");
        assertTrue(out.contains("no screen") && out.contains("frozen false, authenticated true"), out);
    }

    @Test
    void drawsTheCustomBackground() throws Exception {
        String out = run("join Ned", "screen");
        // The stub marks a blit as missing unless the texture is registered or bundled, so this
        // proves that the custom texture was registered.
        assertTrue(out.contains("[blit palmauth:custom/bg_auth]") && !out.contains("missing texture"), out);
    }
}
