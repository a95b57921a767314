package de.obvara.tools.infoset;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorAccess;

/**
 * The in-memory {@link IDocument} created by the {@link ElementFactory}; its string evaluator,
 * if set, evaluates the attribute values of its elements.
 */
public class StandardDocument implements IDocument, IStringEvaluatorAccess {

	private StandardElement rootElement;

	private IStringEvaluator stringEvaluator;

	public StandardDocument() {
		super();
	}

	@Override
	public IElement getRootElement() {
		return rootElement;
	}

	/**
	 * The evaluator of attribute values, <code>null</code> if none.
	 */
	public IStringEvaluator getStringEvaluator() {
		return stringEvaluator;
	}

	@Override
	public void setRootElement(IElement element) {
		// Detach the old root first, so it no longer finds this document or its evaluator.
		if (rootElement != null) {
			rootElement.setDocument(null);
		}
		StandardElement root;
		if (element == null || element instanceof StandardElement) {
			root = (StandardElement) element;
		} else {
			root = (StandardElement) ElementFactory.get().createElement(element.getName());
			ElementTools.copy(root, element);
		}
		rootElement = root;
		if (root != null) {
			root.setDocument(this);
		}
	}

	@Override
	public void setStringEvaluator(IStringEvaluator stringEvaluator) {
		this.stringEvaluator = stringEvaluator;
	}

	@Override
	public String toString() {
		// An empty document prints as an empty string.
		return rootElement == null ? "" : rootElement.asXML();
	}

}
