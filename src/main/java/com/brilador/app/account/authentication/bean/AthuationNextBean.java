package com.brilador.app.account.authentication.bean;

import com.brilador.app.account.bean.MessageCodeBean;

/**
 * Gson bean of a response that carries only a code and a message.
 */
public class AthuationNextBean extends MessageCodeBean {
}
