/*
 * Checks a string against the 11-digit mobile number pattern.
 */
package com.brilador.app.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验: 11 digits starting with 1 and 3-9.
 */
public class PhoneValidator {

    public static boolean isValid(String phone) {
        // "13800000009" passes, while "12800000000" fails on its second digit.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }
}
