package net.lantafen.android.heiasports;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        assertEquals("net.lantafen.android.heiasportsfree", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(10, RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.training_event_limit));
        assertEquals(12, RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.add_minute_values).length);
    }
}
