/*
 * Checks how Jackson reads server replies into Result wrappers, and how Result.errorResult builds
 * a failure. Success is taken from the code in the data object: 1 is success, while 0 or no data
 * at all is failure. errorResult builds data of the type named in the TypeReference, or plain Data
 * when the reference has no type parameter.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * This is a default ObjectMapper, so the "extra" field below is skipped by the mapped types
     * themselves and not by a mapper setting.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void replyWithCodeOneIsSuccessAndUnknownFieldsAreSkipped() throws Exception {
        // Code 1 makes the reply a success, and score and userRank are read into RankData.
        Result<RankData> result = mapper.readValue(
                "{\"data\":{\"code\":1,\"message\":\"ok\",\"score\":5,\"userRank\":2,\"extra\":true}}",
                new TypeReference<Result<RankData>>() {
                });
        assertTrue(result.isSuccess());
        assertEquals(5, result.getData().score);
        assertEquals(2, result.getData().userRank);

        // Code 0 is a failure even though a message is present.
        Result<RankData> failed = mapper.readValue("{\"data\":{\"code\":0,\"message\":\"busy\"}}",
                new TypeReference<Result<RankData>>() {
                });
        assertFalse(failed.isSuccess());
        // A Result with no data at all is also a failure.
        assertFalse(new Result<Data>().isSuccess());
    }

    @Test
    public void errorResultBuildsTheRepliesOwnTypeOrFallsBackToData() {
        // The TypeReference names RankData, so the error data is a RankData with code 0.
        Result typed = Result.errorResult(new TypeReference<Result<RankData>>() {
        });
        assertTrue(typed.getData() instanceof RankData);
        assertEquals(0, typed.getData().getCode());
        assertFalse(typed.isSuccess());

        // A raw Result has no type parameter, so the error data falls back to exactly Data.class,
        // still with code 0.
        Result plain = Result.errorResult(new TypeReference<Result>() {
        });
        assertSame(Data.class, plain.getData().getClass());
        assertEquals(0, plain.getData().getCode());
    }
}
