/*
 * Checks that a MapBuilder map keeps an entry whose key nothing else references, even across
 * forced garbage collections.
 */
package com.caltalix.apollo.core.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class MapBuilderTest {
	@Test
	public void keepsEntriesWhoseKeysNothingElseHolds() {
		Map<Object, String> map = new MapBuilder<Object, String>().append(new Object(), "v").build();
		for (int i = 0; i < 5 && !map.isEmpty(); i++) {
			System.gc();
		}
		assertEquals(1, map.size());
	}
}
