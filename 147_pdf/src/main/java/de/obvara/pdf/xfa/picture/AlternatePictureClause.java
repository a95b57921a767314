package de.obvara.pdf.xfa.picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Alternative picture clauses (separated by "|"), tried in order.
 */
public class AlternatePictureClause implements IPictureClauseElement {

	/**
	 * Kept in clause order, which is the order they are tried. getChildren returns this list
	 * itself, not a copy.
	 */
	private final List<IPictureClauseElement> children = new ArrayList<>();

	public AlternatePictureClause() {
		super();
	}

	@Override
	public void accept(IPictureClauseVisitor visitor) {
		visitor.visitFromAlternate(this);
	}

	public void addChild(IPictureClauseElement child) {
		children.add(child);
	}

	public List<IPictureClauseElement> getChildren() {
		return children;
	}
}
