package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of decorating validators.
 * <p>
 * Using the decoration mechanism when implementing a custom validator allows
 * composite class hierarchies to be defined.
 * <p>
 * The validation state calculated by the basic validator is passed through the
 * attached reviewers for a second or final decision logic.
 * <p>
 * Reviewers for obtaining the final validation state can be added and removed
 * dynamically at runtime.
 * 
 * @param <S>
 * @param <T>
 * @param <BV>
 * @param <R>
 */
public abstract class DecoratedValidator<S, T extends IValidationState, BV, R extends IReviewer<S, T>> {
	private BV basicValidator;

	/**
	 * Reviewers run in insertion order, and the same reviewer may be added more than once.
	 */
	private List<R> reviewers = new ArrayList<R>();

	/**
	 * Construct a validator composite with basicValidator as the base instance
	 * for the first state calculation.
	 * 
	 * @param basicValidator
	 */
	public DecoratedValidator(BV basicValidator) {
		super();
		this.basicValidator = basicValidator;
	}

	/**
	 * Add a <code>reviewer</code> to obtain the final validation state.
	 * 
	 * @param reviewer
	 */
	public void addReviewer(R reviewer) {
		this.reviewers.add(reviewer);
	}

	/**
	 * The base validator instance to use for obtaining the first state.
	 * 
	 * @return The base validator
	 */
	public BV getBasicValidator() {
		return basicValidator;
	}

	/**
	 * Get a list of reviewers to use for state evaluation.
	 * 
	 * @return The reviewer list
	 */
	public List<R> getReviewers() {
		// Returns a copy, so callers cannot change the reviewer list through it.
		return new ArrayList<R>(reviewers);
	}

	/**
	 * Remove <code>reviewer</code> from further use in state evaluation.
	 * 
	 * @param reviewer
	 */
	public void removeReviewer(R reviewer) {
		// Removes only the first matching occurrence, so a reviewer added twice still runs once
		// more.
		this.reviewers.remove(reviewer);
	}

	protected T review(S object, T state, IValidationParameters params) {
		// Iterates over a copy, so reviewers added or removed while a review is running do not
		// affect it.
		for (R reviewer : getReviewers()) {
			state = reviewer.review(object, state, params);
		}
		return state;
	}
}
