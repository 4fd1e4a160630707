/*
 * Checks how IntervalSeekBar maps its float value onto SeekBar progress in decimal and integer
 * mode.
 */
package com.torvodor.optools.ui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntervalSeekBarTest {

    @Test
    public void decimalBarKeepsHundredthsAndTruncatesToInt() {
        IntervalSeekBar bar = new IntervalSeekBar(RuntimeEnvironment.getApplication(), null);
        // Built with null attributes, the bar is in decimal mode with max 1000 and value 1.0, and
        // 2.99 is stored as progress 299.
        assertEquals(1000, bar.getMax());
        assertEquals(1.0f, bar.getProgressFloat(), 0f);
        bar.setProgressFloat(2.99f);
        assertEquals(299, bar.getProgress());
        assertEquals(2.99f, bar.getProgressFloat(), 0f);
        assertEquals(2, bar.getProgressInt());
    }

    @Test
    public void integerBarCountsFromItsMinimum() {
        IntervalSeekBar bar = new IntervalSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setUseDecimal(false);
        bar.setMinimum(5);
        bar.setMaximum(20);
        // Progress counts from the minimum: max is 20 - 5 = 15, and 12 becomes 7, read back as 12.
        assertEquals(15, bar.getMax());
        bar.setProgressFloat(12);
        assertEquals(7, bar.getProgress());
        assertEquals(12, bar.getProgressInt());
    }
}
