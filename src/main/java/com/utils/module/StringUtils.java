/*
 * Wraps precompiled patterns. matches() must cover the whole string, while find() needs a single
 * hit. Every check answers false for null.
 */
package com.utils.module;

import java.util.regex.Pattern;

/**
 * Text checks used by the forms.
 */
public class StringUtils {
    // Mainland mobile numbers: 11 digits starting with 13 to 19.
    private static final Pattern PHONE_NUMBER = Pattern.compile("1[3-9]\\d{9}");
    /**
     * Needs at least one character, so an empty string is not Chinese.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
    // Anything other than a letter, a digit or a Chinese character.
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^A-Za-z0-9\\u4e00-\\u9fa5]");

    public static boolean isEmpty(String text) {
        // Whitespace counts as content, so " " is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text).matches();
    }

    /**
     * True only when every character is a Chinese character.
     */
    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    public static boolean hasSpecialChars(String text) {
        // e.g. "a b" is true because of the space, and "" is false because find has nothing to
        // search.
        return text != null && SPECIAL_CHAR.matcher(text).find();
    }
}
