/*
 * Checks the free-use counter that the shared UsageLimiter keeps for each key. A SUBTRACT update
 * spends one use, and availability ends after FREE_COUNT of them. The remaining count stops at
 * zero, and each key counts on its own. A NONE/NONE update changes neither the count nor the
 * rating reward.
 */
package com.dalmeren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmeren.data.UsageLimiter.UsageOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The free trial of a paid feature: five real uses, and nothing else.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLimiterTest {

    /**
     * getInstance() gives the limiter the screens consult, so updates made here are what
     * isAvailable and getRemaining read back.
     */
    private final UsageLimiter limiter = UsageLimiter.getInstance();

    private void use(String key) {
        // Spends one use the way the extract tests count one: SUBTRACT as the first operation and
        // NONE as the second.
        limiter.updateCount(key, UsageOperation.SUBTRACT, UsageOperation.NONE);
    }

    @Test
    public void fiveUsesThenTheFeatureIsClosed() {
        for (int i = 0; i < UsageLimiter.FREE_COUNT; i++) {
            assertTrue("use " + (i + 1), limiter.isAvailable("videoExtract"));
            use("videoExtract");
        }
        assertFalse(limiter.isAvailable("videoExtract"));
        // A sixth use at zero, after which getRemaining must still read 0.
        use("videoExtract");
        assertEquals("the count does not go below zero", 0, limiter.getRemaining("videoExtract"));
        assertTrue("each feature counts on its own", limiter.isAvailable("textTranslate"));
    }

    @Test
    public void unusedOperationsChangeNothing() {
        limiter.updateCount("videoExtract", UsageOperation.NONE, UsageOperation.NONE);
        assertEquals(UsageLimiter.FREE_COUNT, limiter.getRemaining("videoExtract"));
        assertTrue(limiter.isRatingRewardAvailable("videoExtract"));
    }
}
