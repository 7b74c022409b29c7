/*
 * Builds a DependencyGraph from two separate groups, a chain A-B-C and a star centred on H, then
 * checks its depth, level, size, chain and closure queries.
 */
package com.ibm.gaiandb.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.gaiandb.apps.dashboard.DependencyEntry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DependencyGraphTest {

	@Test
	public void chainBesideStar() {
		// chain A-B-C; star H with X, Y, Z
		DependencyGraph graph = new DependencyGraph();
		graph.buildGraph(new HashSet<DependencyEntry>(Arrays.asList(
			new DependencyEntry("A", "B"), new DependencyEntry("B", "C"),
			new DependencyEntry("H", "X"), new DependencyEntry("Y", "H"), new DependencyEntry("H", "Z"))));

		assertEquals(1, graph.getMinDepth());
		assertEquals(2, graph.getMaxDepth());
		// the separator is a hidden string: B and H have one level, the other five two; first levels 1 x5, 2, 3
		assertEquals("[25]", graph.getLevelCounts());
		assertEquals("[511]", graph.getSizeCounts());
		// An unknown node gives 0 rather than failing.
		assertEquals(2, graph.getChainCount("A"));
		assertEquals(0, graph.getChainCount("unknown"));
		assertEquals(3, graph.getFirstLevelSize("H"));
		// From X, H is at level one, then Y and Z are at level two.
		assertEquals(Arrays.asList(1, 2), graph.getLevelSizes("X"));
		assertEquals(set("A", "B", "C"), graph.getClosure("A"));
		assertEquals(set("A", "B", "C"), graph.getClosure("B"));
		// Y-H was given in the other direction, yet X's closure includes Y, so entry direction
		// does not limit the closure.
		assertEquals(set("H", "X", "Y", "Z"), graph.getClosure("X"));
	}

	private static Set<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}
}
