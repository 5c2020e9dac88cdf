/*
 * Retrofit declarations for reading a child's data by the child's username: the child's account
 * card, the child's groups, and the messages of one group. Each method yields an RxJava Observable
 * that sends its request only when subscribed.
 */
package com.zero.xbzx.api.child;

import io.reactivex.Observable;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChildServiceApi {

    /**
     * 查询孩子学吧账号信息
     */
    @GET("payserver/account/kinCard")
    Observable<ResultResponse<AccountInfo>> getChildAccountInfo(@Query("childname") String childName);

    /**
     * Both list calls here are paged by an int page number, sent unchanged as a query parameter.
     */
    @GET("xueba/kingroup/items")
    Observable<ResultResponse<List<AoGroup>>> getStudyGroupList(@Query("childname") String childname,
                                                       @Query("page") int page);

    @GET("xueba/message/notips")
    Observable<ResultResponse<List<AoMessage>>> getStudyDetailMessageList(@Query("groupId") String groupId,
                                                                 @Query("page") int page);
}
