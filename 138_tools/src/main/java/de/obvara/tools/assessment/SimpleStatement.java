package de.obvara.tools.assessment;

import java.util.List;

/**
 * A statement without contained statements.
 */
public class SimpleStatement implements IStatement {

	private Object detail;

	private String label;

	private StatementSeverity severity;

	private final Object subject;

	public SimpleStatement(Object subject) {
		// Defaults to OK with no label and no detail.
		this(subject, StatementSeverity.OK, null, null);
	}

	public SimpleStatement(Object subject, StatementSeverity severity, String label, Object detail) {
		super();
		this.subject = subject;
		this.severity = severity;
		this.label = label;
		this.detail = detail;
	}

	@Override
	public List<IStatement> getChildren() {
		// Always null, never an empty list; callers must allow for both, as the interface does.
		return null;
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
		// May be null if set so; CompositeStatement then ignores this statement's severity.
		return severity;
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

	public void setSeverity(StatementSeverity severity) {
		this.severity = severity;
	}

	@Override
	public String toString() {
		return label == null ? "" : label;
	}

}
