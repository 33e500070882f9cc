/*
 * Checks the hasher round trip: two hashes of one password differ, only the right password
 * verifies, and a stored value with an altered end or plain text fails.
 */
package ru.zallevex.palmauth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.zallevex.palmauth.server.PasswordHasher;

class PasswordHasherTest {

    @Test
    void verifiesOnlyTheRightPasswordAgainstASaltedHash() {
        String stored = PasswordHasher.hash("secret123");
        // Different results for the same input show that each hash gets its own salt.
        assertNotEquals(stored, PasswordHasher.hash("secret123"));
        assertTrue(PasswordHasher.verify("secret123", stored));
        assertFalse(PasswordHasher.verify("secret124", stored));
        assertFalse(PasswordHasher.verify("secret123", stored.substring(0, stored.length() - 4) + "AAA="));
        assertFalse(PasswordHasher.verify("secret123", "secret123"));
    }
}
