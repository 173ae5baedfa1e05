package com.brilador.app.errors;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages shown to the user, by key. An unknown key is returned as it is.
 */
public class ErrorMessages {

    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("sessionid.failure", "登录已失效，请重新登录");
        MESSAGES.put("login.sucess", "登录成功");
        MESSAGES.put("register.sucess", "注册成功");
        MESSAGES.put("changepassword.sucess", "修改密码成功");
    }

    public static String getMessage(String key) {
        String message = MESSAGES.get(key);
        return message != null ? message : key;
    }
}
