/*
 * Carries the result of a validation as a tree of state nodes, exposed through one root node and
 * reported with a JSON content type.
 */
package de.obvara.document.aspect.type.validation;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.security.validation.node.IStateNode;

/**
 * Encapsulate the result of a validation
 */
public class ValidationAspect extends CommonAspect {

	/**
	 * Root of the validation result; it is null until setStateNode is called.
	 */
	private IStateNode stateNode;

	public ValidationAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	public IStateNode getStateNode() {
		return stateNode;
	}

	public void setStateNode(IStateNode stateNode) {
		this.stateNode = stateNode;
	}
}
