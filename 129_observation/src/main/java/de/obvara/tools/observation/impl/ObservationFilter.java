package de.obvara.tools.observation.impl;

import de.obvara.tools.valueholder.INamedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ObservationFilter} accepts or rejects events based on their
 * attributes. If a filter rejects an event, it is not recorded via the
 * {@link ObservationAppender}.
 * <p>
 * In order to test the properties, you can use expressions inside ${...} that
 * can access the named values via the prefix "observation". Referencing the
 * entry <em>source</em> of an observation may look like
 * <code>${observation.source}</code>,
 * 
 */
public class ObservationFilter {

	private List<CommonPredicate> statements = new ArrayList<>();

	public ObservationFilter() {
		super();
	}

	/**
	 * All predicates must accept, so one rejection ends the check. An empty filter accepts
	 * everything.
	 */
	public boolean accept(List<INamedValue> namedValues) {
		for (CommonPredicate statement : statements) {
			if (!statement.accept(namedValues)) {
				return false;
			}
		}
		return true;
	}

	public void addStatement(CommonPredicate statement) {
		statements.add(statement);
	}

	public List<CommonPredicate> getStatements() {
		return statements;
	}

	public void setStatements(List<CommonPredicate> statements) {
		this.statements = statements;
	}

}
