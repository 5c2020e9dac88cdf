package com.zero.xbzx.api.evaluation;

/**
 * A rating tag (xueba/feature/*).
 */
public class PraiseInfo {
    private String praise;

    public String getPraise() {
        return praise;
    }
}
