/*
 * Checks that encode returns the same result for the same inputs and a different one when the
 * password, the salt after the colon or the algorithm name changes.
 */
package com.lenovo.leapid.common.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

class PasswordEncoderTest {

    private final PasswordEncoder encoder = new PasswordEncoder();

    @Test
    void encodeDependsOnPasswordSaltAndAlgorithm() throws Exception {
        String encoded = encoder.encode("secret", "sha");
        assertEquals(encoded, encoder.encode("secret", "sha"));
        assertNotEquals(encoded, encoder.encode("secret2", "sha"));
        assertNotEquals(encoded, encoder.encode("secret", "sha:mysalt"));
        assertNotEquals(encoded, encoder.encode("secret", "md5"));
        // An unknown algorithm name is expected to raise NoSuchAlgorithmException rather than fall
        // back to another algorithm.
        assertThrows(NoSuchAlgorithmException.class, () -> encoder.encode("secret", "nohash"));
    }
}
