// Plain stand-in for the push transport's JCoreInterface (not the real library): it holds the app key and the
// uid of the connection (set by the chat server stand-in on log-in) and hands each request to the server stand-in
// that plugged itself in when it started (requests sent before that are dropped, as on a closed connection).
package cn.jiguang.api;

import java.util.function.Consumer;

public class JCoreInterface {
    private static volatile String appKey = "";
    private static volatile long uid;
    private static volatile Consumer<byte[]> server;

    public static String getAppKey() {
        return appKey;
    }

    public static long getUid() {
        return uid;
    }

    public static void sendRequest(byte[] request) {
        Consumer<byte[]> receiver = server;
        if (receiver != null) {
            receiver.accept(request);
        }
    }

    public static void setServer(Consumer<byte[]> receiver) {
        server = receiver;
    }

    public static void setAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    public static void setUid(long id) {
        uid = id;
    }
}
