package com.brilador.app.more.bean;

/**
 * 平台公告
 */
public class PlatFormAnnouncementBean {
}
