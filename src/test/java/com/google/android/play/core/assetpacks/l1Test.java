/*
 * Tests l1 with five counting providers: factory.a() must return a k1 and leave the counts at {1,
 * 0, 1, 0, 1}, so providers 1 and 3 are never called.
 */
package com.google.android.play.core.assetpacks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class l1Test {
    /**
     * Holds one counter per provider index, bumped each time that provider's a() runs; JUnit makes
     * a fresh instance for each test.
     */
    private final int[] reads = new int[5];

    private g0.w_2 provider(int index, Object value) {
        return () -> {
            reads[index]++;
            return value;
        };
    }

    @Test
    public void aReadsAandCandEOnceAndHandsBandDOnUnread() {
        l1 factory = new l1(provider(0, new I_2() {}), provider(1, null), provider(2, new G0() {}),
                provider(3, null), provider(4, new p0_2() {}));
        assertTrue(factory.a() instanceof k1);
        assertArrayEquals(new int[]{1, 0, 1, 0, 1}, reads);
    }
}
