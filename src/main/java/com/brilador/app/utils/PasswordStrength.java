/*
 * Static checks on user input: a blank-text test and a test for passwords made only of digits or
 * only of letters.
 */
package com.brilador.app.utils;

import java.util.regex.Pattern;

/**
 * 输入内容与密码强度检查
 */
public class PasswordStrength {

    public static boolean isEmpty(String text) {
        // trim() removes leading and trailing whitespace, so null, "" and "   " all count as
        // empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * 简单密码: only digits or only letters.
     */
    public static boolean isSimplePassword(String password) {
        // Pattern.matches needs the whole string to match, so "abc123" fails both patterns and is
        // not simple; the + quantifier makes an empty string fail both.
        return password != null && (Pattern.matches("[0-9]+", password) || Pattern.matches("[A-Za-z]+", password));
    }
}
