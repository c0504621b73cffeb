/*
 * Stand-in for HMS push's token result: the token HMS gave this install and its return code.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {

    public static class TokenRes {
        private final String token;
        private final int retCode;

        public TokenRes(String token, int retCode) {
            this.token = token;
            this.retCode = retCode;
        }

        /** The token, or null when HMS gave none. */
        public String getToken() {
            return token;
        }

        /** 0 when HMS gave a token, else why not (HuaweiPush.RET_NOT_CONNECTED). */
        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenRes tokenRes;

    public TokenResult(TokenRes tokenRes) {
        this.tokenRes = tokenRes;
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }
}
