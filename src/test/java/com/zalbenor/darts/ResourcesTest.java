/*
 * Checks, under Robolectric, that fixed numeric resource ids still resolve to the expected type
 * and entry names, a formatted string and a string array. Code that refers to resources by raw
 * number keeps pointing at the same resources only while these hold.
 */
package com.zalbenor.darts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsResolveToTheirResources() {
        // These are the application's own merged resources, so any listed resource that moves to
        // another id fails its check here.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("layout/activity_multi_player_main",
                res.getResourceTypeName(2131492894) + "/" + res.getResourceEntryName(2131492894));
        // The extra argument is substituted into the string's format pattern, so this checks both
        // the lookup and that the pattern takes exactly one name.
        assertEquals("Ann wins", res.getString(2131689604, "Ann"));
        // The order matters as well as the names: other tests index this array by the stored rule
        // number.
        assertArrayEquals(new String[]{"301", "501", "Cricket", "Baseball", "Round the world"},
                res.getStringArray(2130903045));
        assertEquals("id/waitProgress", res.getResourceTypeName(2131296505) + "/" + res.getResourceEntryName(2131296505));
        assertEquals("raw/hit", res.getResourceTypeName(2131623939) + "/" + res.getResourceEntryName(2131623939));
        assertEquals("xml/preferences", res.getResourceTypeName(2131886080) + "/" + res.getResourceEntryName(2131886080));
    }
}
