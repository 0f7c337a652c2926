package cn.zensaro.biz.conversation;

import android.content.Context;

import cn.zensaro.biz.BizConfig;

/** Drops the stored id list under a key once it was trimmed in memory. */
public final class ListCleaner {
    private ListCleaner() {
    }

    public static void cleanList(String key) {
        if (BizConfig.context != null) {
            BizConfig.context.getSharedPreferences("zensaro_im", Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }
}
