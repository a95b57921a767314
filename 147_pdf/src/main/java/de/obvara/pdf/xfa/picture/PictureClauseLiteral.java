package de.obvara.pdf.xfa.picture;

/**
 * Literal text of a picture clause, written as is.
 */
public class PictureClauseLiteral implements IPictureClauseElement {

	/**
	 * The quotes are already removed, so 'a''b' yields a'b.
	 */
	private final String text;

	public PictureClauseLiteral(String text) {
		super();
		this.text = text;
	}

	@Override
	public void accept(IPictureClauseVisitor visitor) {
		visitor.visitFromLiteral(this);
	}

	public String getText() {
		return text;
	}
}
