/*
 * Checks VASTTimeFormat: a clock time with fractional seconds becomes milliseconds, a percentage
 * resolves against a duration, and plain text is rejected.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VASTTimeFormatTest {

    @Test
    public void readsClockTimesAndPercentages() throws Exception {
        // One hour, two minutes and 3.25 seconds: 3600000 + 120000 + 3250 = 3723250 ms.
        assertEquals(Integer.valueOf(3723250), VASTTimeFormat.parse("01:02:03.25").getTimeInMillis());
        VASTTimeFormat percent = VASTTimeFormat.parse("25%");
        assertTrue(percent.isPercentage());
        // 25% of 30000 ms is 7500 ms.
        assertEquals(Integer.valueOf(7500), VASTTimeFormat.getTimeInMillis(percent, 30000));
    }

    @Test(expected = UnsupportedFormattingException.class)
    public void rejectsText() throws Exception {
        VASTTimeFormat.parse("soon");
    }
}
