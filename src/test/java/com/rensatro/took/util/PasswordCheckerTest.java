/*
 * Checks that a password passes only when it has both letters and digits and nothing else: letters
 * alone, digits alone, a space or a symbol all fail.
 */
package com.rensatro.took.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The password rule of registration and password reset. */
public class PasswordCheckerTest {

    @Test
    public void passwordNeedsLettersAndDigitsOnly() {
        assertTrue(PasswordChecker.isAlphanumericPassword("abc123"));
        assertFalse(PasswordChecker.isAlphanumericPassword("abcdef"));
        assertFalse(PasswordChecker.isAlphanumericPassword("123456"));
        assertFalse(PasswordChecker.isAlphanumericPassword("abc 123"));
        assertFalse(PasswordChecker.isAlphanumericPassword("abc123!"));
    }
}
