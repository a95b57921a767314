package de.obvara.pdf.xfa.picture;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of expressions and literals, formatted one after the other.
 */
public class SequentialPictureClause implements IPictureClauseElement {

	private final List<IPictureClauseElement> children = new ArrayList<>();

	public SequentialPictureClause() {
		super();
	}

	@Override
	public void accept(IPictureClauseVisitor visitor) {
		visitor.visitFromSequence(this);
	}

	public void addChild(IPictureClauseElement child) {
		children.add(child);
	}

	public List<IPictureClauseElement> getChildren() {
		return children;
	}
}
