package de.obvara.tools.assessment;

import java.util.List;

/**
 * A statement of an assessment about a subject; statements may contain statements.
 */
public interface IStatement {

	/**
	 * The contained statements, <code>null</code> or empty for a simple statement.
	 */
	public List<IStatement> getChildren();

	/**
	 * Details on the statement (for instance a longer text), <code>null</code> if none.
	 */
	public Object getDetail();

	/**
	 * May be null; both implementations show a null label as "" in toString().
	 */
	public String getLabel();

	/**
	 * May be null in SimpleStatement. Ranked by enum order.
	 */
	public StatementSeverity getSeverity();

	/**
	 * The object the statement is about.
	 */
	public Object getSubject();

}
