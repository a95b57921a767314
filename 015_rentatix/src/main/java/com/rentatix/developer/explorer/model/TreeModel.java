/*
 * Static holder for the currently active tree model, which starts as a standard model, plus
 * separately keyed models.
 */
package com.rentatix.developer.explorer.model;

import java.util.HashMap;
import java.util.Map;

public class TreeModel {
	private static Map<Object, ITreeModel> models = new HashMap<Object, ITreeModel>();

	private static ITreeModel ACTIVE = new StandardTreeModel();

	public static ITreeModel get() {
		return ACTIVE;
	}

	/**
	 * Returns null for a key that was never put.
	 */
	public static ITreeModel get(Object key) {
		return models.get(key);
	}

	public static void put(ITreeModel treeModel) {
		ACTIVE = treeModel;
	}

	public static void put(Object key, ITreeModel treeModel) {
		models.put(key, treeModel);
	}
}
