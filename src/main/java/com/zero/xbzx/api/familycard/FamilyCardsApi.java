/*
 * Fetches, in one unpaged GET, the list of FamilyChildDetail entries, each pairing a bound child
 * with a family account.
 */
package com.zero.xbzx.api.familycard;

import io.reactivex.Observable;

import com.zero.xbzx.api.familycard.model.FamilyChildDetail;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.GET;

public interface FamilyCardsApi {

    @GET("xueba/parent/home/kincards")
    Observable<ResultResponse<List<FamilyChildDetail>>> familyCards();
}
