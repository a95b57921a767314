/*
 * Builds update processors and resolves their CRL nodes, either from an explicit list or by
 * walking a node tree.
 */
package com.rentatix.security.crlstore;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

public class UpdateCRLsProcessorFactory extends CommonProcessorFactory {
	public static final String ID = UpdateCRLsProcessorFactory.class.getName();

	/**
	 * Walks the tree depth first, parent before children, and keeps X.509 nodes whose mayUpdate is
	 * true; the children of skipped nodes are still searched.
	 */
	public static List collectCRLNodes(ICRLNode node) {
		List list = new ArrayList();
		if (node instanceof IX509CRLNode) {
			if (node.mayUpdate()) {
				list.add(node);
			}
		}
		for (ICRLNode current : node.getChildren()) {
			list.addAll(collectCRLNodes(current));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static List<IX509CRLNode> getCRLs(IArgs args, Object defaultValue) {
		Object crls = args.get(UpdateCRLsProcessor.ARG_CRLS);
		if (crls == null) {
			crls = defaultValue;
		}
		if (crls instanceof List) {
			return (List) crls;
		}
		if (crls instanceof ICRLNode) {
			return collectCRLNodes((ICRLNode) crls);
		}
		return null;
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		UpdateCRLsProcessor processor = new UpdateCRLsProcessor(this);
		processor.setCrls(getCRLs(args, CRLStoreEnvironment.get()
				.getCRLLibrary()));
		return processor;
	}
}
