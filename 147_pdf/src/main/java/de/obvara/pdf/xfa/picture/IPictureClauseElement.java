package de.obvara.pdf.xfa.picture;

/**
 * An element of a parsed XFA picture clause.
 */
public interface IPictureClauseElement {

	/**
	 * Call the visit method of <code>visitor</code> for the receiver's kind.
	 */
	public void accept(IPictureClauseVisitor visitor);
}
