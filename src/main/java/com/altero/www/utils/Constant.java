package com.altero.www.utils;

/**
 * Server addresses and keys. Not final, so tests can point them at a local server.
 */
public class Constant {
    //接口地址
    public static String SERVER_HOST = "http://127.0.0.1:8360";
    //文件地址，数据里的文件路径以"/"开头
    public static String SERVER_FILE_HOST = "http://127.0.0.1:8360";
    //用户端聊天appKey
    public static String APP_KEY = "altero_user";
    //商家端聊天appKey
    public static String SHOP_APP_KEY = "altero_shop";
}
