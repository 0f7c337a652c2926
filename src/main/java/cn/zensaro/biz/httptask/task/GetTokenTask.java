package cn.zensaro.biz.httptask.task;

import cn.zensaro.common.util.JsonUtil;

// Fetches the token of the current session once; resetFlag() lets the next execute() fetch it again.
public class GetTokenTask extends AbstractTask {
    private static volatile boolean fetched;
    private static volatile String token;

    public static void resetFlag() {
        fetched = false;
        token = null;
    }

    @Override
    protected void doRequest() {
        if (fetched) {
            return;
        }
        String json = get("/v1/token");
        TokenEntity entity = json == null ? null : JsonUtil.fromJson(json, TokenEntity.class);
        if (entity != null) {
            token = entity.token;
            fetched = true;
        }
    }

    static class TokenEntity {
        String token;
    }
}
