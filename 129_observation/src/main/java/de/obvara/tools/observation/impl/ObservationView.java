package de.obvara.tools.observation.impl;

import de.obvara.tools.valueholder.INamedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ObservationView} is used to generate some kind of "view" on the
 * {@link ObservationAppender}s events before they are recorded.
 * <p>
 * A view is created on a predetermined set of rules (the contained statements).
 * A rule can remove or modify events or parts.
 * <p>
 * This functionality is only sensible, if some kind of message switching
 * mechanisms are built into the appenders.
 * 
 */
public class ObservationView {

	private List<CommonStatement> statements = new ArrayList<>();

	public ObservationView() {
		super();
	}

	public void addStatement(CommonStatement statement) {
		statements.add(statement);
	}

	/**
	 * The result starts empty and each statement adds to it in order. A later statement can
	 * overwrite values an earlier one added, but it cannot remove them.
	 */
	public List<INamedValue> apply(List<INamedValue> namedValues) {
		List<INamedValue> result = new ArrayList<>();
		for (CommonStatement statement : statements) {
			statement.execute(result, namedValues);
		}
		return result;
	}

	public List<CommonStatement> getStatements() {
		return statements;
	}

	public void setStatements(List<CommonStatement> statements) {
		this.statements = statements;
	}

}
