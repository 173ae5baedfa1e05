/*
 * Checks the input rules on their boundaries: 11-digit phone numbers and their masked form,
 * password length, allowed characters and simple-password detection, and ID numbers whose last
 * character is a check character.
 */
package com.brilador.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Test
    public void phoneRule() {
        // Eleven digits with a valid second digit pass; ten digits, a second digit of 2, or a
        // letter fail.
        assertTrue(PhoneValidator.isValid("13800138000"));
        assertFalse(PhoneValidator.isValid("1380013800"));
        assertFalse(PhoneValidator.isValid("12800138000"));
        assertFalse(PhoneValidator.isValid("1380013800a"));
        // Keeps the first three and last four digits and masks the four in between.
        assertEquals("138****8000", NetworkUtils.formatPhone("13800138000"));
    }

    @Test
    public void passwordRules() {
        // Lengths 5 and 21 fail and 6 passes; letters with digits pass, digits alone or a space
        // fail.
        assertFalse(NetworkUtils.isPasswordLengthValid("abc12"));
        assertTrue(NetworkUtils.isPasswordLengthValid("abc123"));
        assertFalse(NetworkUtils.isPasswordLengthValid("abcdefghij1234567890x"));
        assertTrue(NetworkUtils.isValidPassword("abc123"));
        assertFalse(NetworkUtils.isValidPassword("123456"));
        assertFalse(NetworkUtils.isValidPassword("abc 123"));
        assertTrue(NetworkUtils.containsInvalidChars("abc 123"));
        assertFalse(NetworkUtils.containsInvalidChars("abc123"));
        assertTrue(PasswordStrength.isSimplePassword("123456"));
        assertFalse(PasswordStrength.isSimplePassword("abc123"));
        // the gesture is stored with encode and checked with hashToHex
        assertEquals(CryptoUtils.encode("0123".getBytes()), CryptoUtils.hashToHex("0123".getBytes()));
    }

    @Test
    public void idCardRule() {
        // The same number with a last character of 1 instead of X fails the check character, and
        // 17 characters fail.
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertFalse(IdCardValidator.isValid("110105194912310021"));
        assertFalse(NetworkUtils.isValidIdCard("11010519491231002"));
    }
}
