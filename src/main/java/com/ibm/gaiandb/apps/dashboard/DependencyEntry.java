/*
 * Pairs two column names, each wrapped in a nested Column that holds only its name and is fixed at
 * construction.
 */
package com.ibm.gaiandb.apps.dashboard;

/**
 * One dependency: the source column depends on the target column.
 */
public class DependencyEntry {

	public final Column source, target;

	public DependencyEntry(String source, String target) {
		this.source = new Column(source);
		this.target = new Column(target);
	}

	public static class Column {

		private final String name;

		public Column(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
