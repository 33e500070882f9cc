/*
 * Boots a non-dedicated host with news off and checks that a joining player gets no screen, no
 * effects and is already authenticated.
 */
package ru.zallevex.palmauth;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A singleplayer/LAN world with skipInSingleplayer on (the default). */
class LanWorldTest {

    @Test
    void letsPlayersStraightIn() throws Exception {
        PalmHost.boot(false, "config/palmauth-common.toml", "[news]\nenabled = false\n");
        String out = PalmHost.run("join Leo", "screen", "player");
        assertTrue(out.contains("no screen") && out.contains("effects []"), out);
        assertTrue(out.contains("frozen false, authenticated true"), out);
    }
}
