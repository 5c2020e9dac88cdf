/*
 * Response model for the evaluation tag endpoints, holding a good-tag list and a bad-tag list
 * filled by JSON deserialization.
 */
package com.zero.xbzx.api.evaluation;

import java.util.List;

public class CommentTagsResult {

    /**
     * Either list stays null when the response omits it, so check before iterating.
     */
    private List<PraiseInfo> goodPraise;// 好评标签

    private List<PraiseInfo> badPraise;// 差评标签

    public List<PraiseInfo> getGoodPraise() {
        return goodPraise;
    }

    public void setGoodPraise(List<PraiseInfo> goodPraise) {
        this.goodPraise = goodPraise;
    }

    public List<PraiseInfo> getBadPraise() {
        return badPraise;
    }

    public void setBadPraise(List<PraiseInfo> badPraise) {
        this.badPraise = badPraise;
    }

    @Override
    public String toString() {
        return "CommentTagsResult{" +
                "GoodPraise=" + goodPraise +
                ", BadPraise=" + badPraise +
                '}';
    }
}
