package com.selnedex.tylive;

// 登录后服务器返回的用户信息
public class Config {
    public static int nobleLevel; // 贵族等级
    public static int groupid; // 用户组
    public static String u_token; // 用户令牌
}
