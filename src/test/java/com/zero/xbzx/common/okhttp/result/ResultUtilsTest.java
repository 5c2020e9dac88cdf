/*
 * Makes real API calls to the test backend through the Retrofit client and passes each reply
 * through ResultUtils.processorResult. A wrong SMS code must surface as an ApiException carrying
 * the server's code and message. The correct code, read back from the backend, must pass the
 * response through with a Success code.
 */
package com.zero.xbzx.common.okhttp.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultUtilsTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Test
    public void aRefusedReplyBecomesApiExceptionAndSuccessPassesThrough() {
        String phone = "10500000001";
        UserAuthApi api = RetrofitHelper.create(UserAuthApi.class);
        // Requests a code first so the backend has one for this phone to check against.
        api.sendSmsCode(phone).blockingFirst();
        try {
            // processorResult turns the refused reply into an error, which blockingFirst rethrows
            // as the ApiException caught below.
            api.validCode(phone, "wrong").flatMap(ResultUtils::processorResult).blockingFirst();
            fail("a refused step must not reach onNext");
        } catch (ApiException e) {
            assertEquals(ResultCode.Failed, e.getCode());
            assertEquals("验证码错误", e.getMessage());
        }
        ResultResponse<String> ok = api.validCode(phone, Backend.get().smsCode(phone))
                .flatMap(ResultUtils::processorResult).blockingFirst();
        assertEquals(ResultCode.Success, ok.getCode());
        // A successful validation carries a non-empty string result.
        assertFalse(ok.getResult().isEmpty());
    }
}
