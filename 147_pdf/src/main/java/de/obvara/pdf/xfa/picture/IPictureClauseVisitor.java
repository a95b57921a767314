package de.obvara.pdf.xfa.picture;

/**
 * A visitor of parsed XFA picture clauses.
 */
public interface IPictureClauseVisitor {

	/**
	 * One method per element kind; each accept calls exactly its own.
	 */
	public void visitFromAlternate(AlternatePictureClause clause);

	public void visitFromExpression(PictureClauseExpression expression);

	public void visitFromLiteral(PictureClauseLiteral literal);

	public void visitFromSequence(SequentialPictureClause sequence);
}
