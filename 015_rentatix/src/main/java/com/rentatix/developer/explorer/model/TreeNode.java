/*
 * Static registry of tree nodes by key. The no-argument get and put use a private key that callers
 * cannot pass, and they hold the explorer's root node.
 */
package com.rentatix.developer.explorer.model;

import java.util.HashMap;
import java.util.Map;

public class TreeNode {
	private static Map<Object, ITreeNode> treeNodes = new HashMap<Object, ITreeNode>();

	private static final Object SYSTEM = new Object();

	public static ITreeNode get() {
		return get(SYSTEM);
	}

	public static ITreeNode get(Object key) {
		return treeNodes.get(key);
	}

	public static void put(ITreeNode node) {
		put(SYSTEM, node);
	}

	public static void put(Object key, ITreeNode node) {
		treeNodes.put(key, node);
	}
}
