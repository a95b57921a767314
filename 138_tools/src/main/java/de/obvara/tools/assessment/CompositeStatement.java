package de.obvara.tools.assessment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A statement made of contained statements; its severity is the highest of its statements.
 */
public class CompositeStatement implements IStatement {

	/**
	 * getChildren() returns this list itself, so callers can change it directly. Nulls are kept
	 * out only by addStatement.
	 */
	private final List<IStatement> children = new ArrayList<>();

	private Object detail;

	private String label;

	private final Object subject;

	public CompositeStatement(Object subject) {
		super();
		this.subject = subject;
	}

	public void addStatement(IStatement statement) {
		if (statement != null) {
			children.add(statement);
		}
	}

	public void addStatements(Collection<? extends IStatement> statements) {
		if (statements != null) {
			for (IStatement statement : statements) {
				addStatement(statement);
			}
		}
	}

	@Override
	public List<IStatement> getChildren() {
		return children;
	}

	@Override
	public Object getDetail() {
		return detail;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public StatementSeverity getSeverity() {
		// Starts at OK, so an empty composite is OK, and children with null severity are skipped.
		// For children WARNING and ERROR the result is ERROR.
		StatementSeverity result = StatementSeverity.OK;
		for (IStatement child : children) {
			StatementSeverity severity = child.getSeverity();
			if (severity != null && severity.compareTo(result) > 0) {
				result = severity;
			}
		}
		return result;
	}

	@Override
	public Object getSubject() {
		return subject;
	}

	public void setDetail(Object detail) {
		this.detail = detail;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label == null ? "" : label;
	}

}
