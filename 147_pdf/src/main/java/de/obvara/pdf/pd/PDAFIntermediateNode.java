package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * A non terminal node of the field tree: it only names a group of fields and holds values they
 * inherit.
 */
public class PDAFIntermediateNode extends PDAcroFormField {

	public static final MetaClass<PDAFIntermediateNode> META = new MetaClass<>(PDAFIntermediateNode.class);

	protected PDAFIntermediateNode(COSObject object) {
		super(object);
	}

	@Override
	public boolean isTerminal() {
		// Always false, even when the node has no named kids left.
		return false;
	}
}
