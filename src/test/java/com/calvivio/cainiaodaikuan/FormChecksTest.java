/*
 * Checks the two input rules used by the forms: a phone number must be exactly eleven digits
 * starting with 13 to 19, and a nickname counts as having special characters unless it holds only
 * letters, digits and Chinese characters.
 */
package com.calvivio.cainiaodaikuan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.utils.module.StringUtils;

import org.junit.Test;

public class FormChecksTest {

    @Test
    public void phoneNumberMustBeElevenDigitsFrom13To19() {
        assertTrue(StringUtils.isPhoneNumber("13812345678"));
        assertTrue(StringUtils.isPhoneNumber("19912345678"));
        // The second digit is 2, below the allowed range of 3 to 9.
        assertFalse(StringUtils.isPhoneNumber("12812345678"));
        // Ten and twelve digits both fail, so the length must be exactly eleven.
        assertFalse(StringUtils.isPhoneNumber("1381234567"));
        assertFalse(StringUtils.isPhoneNumber("138123456789"));
        assertFalse(StringUtils.isPhoneNumber("1381234567a"));
        // Empty and null input both give false rather than an exception.
        assertFalse(StringUtils.isPhoneNumber(""));
        assertFalse(StringUtils.isPhoneNumber(null));
    }

    @Test
    public void nicknameMayHoldOnlyLettersDigitsAndChineseCharacters() {
        assertFalse(StringUtils.hasSpecialChars("Tom2018"));
        assertFalse(StringUtils.hasSpecialChars("小明ab1"));
        assertTrue(StringUtils.hasSpecialChars("tom!"));
        // A space, an underscore and the full-width exclamation mark all count as special, so only
        // letters, digits and Chinese characters pass.
        assertTrue(StringUtils.hasSpecialChars("tom cat"));
        assertTrue(StringUtils.hasSpecialChars("tom_cat"));
        assertTrue(StringUtils.hasSpecialChars("小明！"));
    }
}
