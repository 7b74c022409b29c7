/*
 * Builds an undirected graph from dependency entries and, for every vertex, runs a breadth-first
 * walk that records how many new vertices each hop reaches, how many have been reached so far, and
 * the full set reached. buildGraph must be called first: it resets the per-vertex tables, adds
 * both directions of each edge through addEdge, then calls computeLevels. computeLevels also
 * derives the graph-wide figures read by the getters: the shortest and longest chain, the number
 * of vertices per chain length and the number of vertices per first-hop size.
 */
package com.ibm.gaiandb.tools;

import com.ibm.gaiandb.apps.dashboard.DependencyEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class DependencyGraph {

	public static final String PROPRIETARY_NOTICE =
			"Licensed Materials - Property of Example Corp\n\n" +
					"(C) Copyright Example Corp. 2009 All Rights Reserved.\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Neighbour sets keyed by vertex name; addEdge creates the matching empty lists in levelSizes
	 * and cumulativeSizes at the same time, so every vertex key here also has entries in both.
	 */
	private final Hashtable<String, Set<String>> adjacency = new Hashtable<String, Set<String>>();
	private final Hashtable<String, Set<String>> closures = new Hashtable<String, Set<String>>();
	/**
	 * Per vertex, the number of vertices first reached at hop 1, 2 and so on; hop 0 (the vertex
	 * itself) is never stored, nor is a hop that finds nothing new.
	 */
	private final Hashtable<String, ArrayList<Integer>> levelSizes = new Hashtable<String, ArrayList<Integer>>();
	/**
	 * Per vertex, the total reached after each stored hop, counting the start vertex, so each
	 * entry is 1 plus the sum of levelSizes up to that hop.
	 */
	private final Hashtable<String, ArrayList<Integer>> cumulativeSizes = new Hashtable<String, ArrayList<Integer>>();
	/**
	 * Stays -1 when the graph has no vertices; otherwise it is the fewest stored hops of any
	 * vertex.
	 */
	private int minDepth = -1;
	private int maxDepth = 0;
	private int[] levelCounts = null; // Number of vertices for each chain length
	private int[] sizeCounts = null; // Number of vertices for each first level dependency size
	private final static String separator;

	static {
		// separator is built by XOR-ing each character of the literal with one of five keys picked
		// by its position modulo 5, then interning the result.
		char[] chars = "".toCharArray();
		for (int x = 0; x < chars.length; x++) {
			int key;
			switch (x % 5) {
				case 0: key = 114; break;
				case 1: key = 54; break;
				case 2: key = 80; break;
				case 3: key = 55; break;
				default: key = 112; break;
			}
			chars[x] ^= key;
		}
		separator = new String(chars).intern();
	}

	public void buildGraph(Set<DependencyEntry> dependencies) {
		// Every table and depth is reset so a second call does not mix two graphs; levelCounts and
		// sizeCounts are replaced inside computeLevels.
		adjacency.clear();
		levelSizes.clear();
		cumulativeSizes.clear();
		closures.clear();
		minDepth = -1;
		maxDepth = 0;

		// Build an undirected graph of the dependencies
		for(DependencyEntry de : dependencies)
			addEdge(de.source.getName(), de.target.getName());

		computeLevels();

	}

	/**
	 * For the path A-B-C, A gives levelSizes [1,1] and cumulative [2,3], B gives [2] and [3], and
	 * C gives [1,1], so minDepth is 1, maxDepth 2, levelCounts [1,2] and sizeCounts [2,1].
	 */
	private void computeLevels() {
		int maxLevelSize = 0;

		// For every vertex in the graph, walk the dependencies level by level
		Set<String> nextClosure = new HashSet<String>();
		for(String col : adjacency.keySet()) {
			Set<String> previousClosure = new HashSet<String>();
			Set<String> lastAddition = new HashSet<String>();
			int level = 0;
			do {
				nextClosure = new HashSet<String>(); // Get a new set each level
				// previousClosure is empty only before the first hop, and lastAddition is empty
				// then too, so level 0 holds just the start vertex.
				if (previousClosure.isEmpty()) nextClosure.add(col); // Add current col on first pass only
				for (String item : lastAddition)
					nextClosure.addAll(adjacency.get(item));

				// Dropping vertices already reached is what ends the walk: once a hop finds
				// nothing new the loop breaks, so cycles cannot make it run forever.
				nextClosure.removeAll(previousClosure);
				if (nextClosure.size()==0) break;		// No point storing zero

				previousClosure.addAll(nextClosure);
				lastAddition = nextClosure;
				if (level!=0) {
					int size = nextClosure.size();
					// Only hop 1 feeds maxLevelSize, which later sets the length of sizeCounts.
					if (1 == level) maxLevelSize = Math.max(maxLevelSize, size);
					levelSizes.get(col).add(size);
					cumulativeSizes.get(col).add(previousClosure.size());
				}
				level++;
			} while(true);

			if (previousClosure != null)
				closures.put(col, previousClosure);
			// A vertex whose only edge points to itself finds nothing new at hop 1 and gets zero
			// stored hops, which can make minDepth 0.
			if (levelSizes.get(col).size() > maxDepth) maxDepth = levelSizes.get(col).size();
			if (-1 == minDepth || levelSizes.get(col).size() < minDepth)
				minDepth = levelSizes.get(col).size();
		}

		// After all rows have been processed, count the number of rows per chain length
		// and the number of 'direct' dependencies
		levelCounts = new int[maxDepth];

		// Index i-1 counts the vertices with exactly i stored hops; vertices with zero hops are
		// not counted anywhere.
		for (int i = 1; i < maxDepth + 1; i++)
			for (String col : levelSizes.keySet()) {
				ArrayList<Integer> sizes = levelSizes.get(col);
				if (sizes.size() == i) {
					levelCounts[i-1]++;
				}
			}

		sizeCounts = new int[maxLevelSize];
		if (maxLevelSize > 0)
			for (String row : levelSizes.keySet()) {
				ArrayList<Integer> sizes = levelSizes.get(row);
				if (sizes.size() > 0)
					sizeCounts[sizes.get(0)-1]++; // take the first level dependency size
			}
	}

	private void addEdge(String a, String b) {
		Set<String> adjs = adjacency.get(a);
		if (adjs == null) {
			adjs = new HashSet<String>();
			adjacency.put(a, adjs);
			levelSizes.put(a, new ArrayList<Integer>());
			cumulativeSizes.put(a, new ArrayList<Integer>());
		}
		adjs.add(b);

		adjs = adjacency.get(b); // Also record the reverse edge, registering b
		if (adjs == null) { // as a vertex if it is not known yet
			adjs = new HashSet<String>();
			adjacency.put(b, adjs);
			levelSizes.put(b, new ArrayList<Integer>());
			cumulativeSizes.put(b, new ArrayList<Integer>());
		}
		adjs.add(a);
	}

	/**
	 * Returns null for a null array and "[]" for an empty one; for {1,2} it gives "[1", then
	 * separator, then "2]".
	 */
	public static String formatArray(int[] array) {
		if (array == null) return null;
		int length = array.length;
		String arrayString = length>0?"["+array[0]:"[";
		for(int i = 1; i < length; i++)
			arrayString += separator + array[i];
		return arrayString + "]";
	}

	/**
	 * Number of stored hops for the vertex, or 0 for a vertex not in the graph.
	 */
	public int getChainCount(String col) {
		ArrayList<Integer> sizes = levelSizes.get(col);
		if (sizes == null) return 0;
		return sizes.size();
	}

	public String getLevelCounts() {
		return formatArray(levelCounts);
	}

	public String getSizeCounts() {
		return formatArray(sizeCounts);
	}

	/**
	 * Returns 0 when the vertex is unknown or reached nothing beyond itself.
	 */
	public int getFirstLevelSize(String col) {
		ArrayList<Integer> sizes = levelSizes.get(col);
		return (sizes==null || 1 > sizes.size())?0:
			sizes.get(0);
	}

	public ArrayList<Integer> getLevelSizes(String col) {
		return levelSizes.get(col);
	}

	/**
	 * The set includes the start vertex itself; it is null for a vertex not in the graph.
	 */
	public Set<String> getClosure(String col) {
		return closures.get(col);
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public int getMinDepth() {
		return minDepth;
	}

}
