package de.obvara.pdf.fixes;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;

public abstract class Fix extends Action {
	/**
	 * Konstante für Rückgabewert beim ansteuern des callhandlers. Wenn die
	 * Korrektur erfolgreich vorgenommen wurde.
	 */
	public static final String FIXED = "fixed"; //$NON-NLS-1$

	/**
	 * Konstante für Rückgabewert beim ansteuern des callhandlers. Wenn die
	 * Korrektur fehl geschlagen hat.
	 */
	public static final String FAILED = "failed"; //$NON-NLS-1$

	/**
	 * Only a result equal to the string "fixed" counts. Null, FAILED or any message string gives
	 * false.
	 */
	public static boolean isFixed(Object result) {
		if ((result != null) && result.equals(Fix.FIXED)) {
			return true;
		}
		return false;
	}

	private Object result;

	private boolean performed = false;

	/**
	 * the damaged object
	 */
	private Object damaged;

	protected Fix(Object owner, Object damaged) {
		super(owner);
		this.damaged = damaged;
	}

	public Object getDamaged() {
		return this.damaged;
	}

	/**
	 * Returns true if action is not already performed and the owner is enabled.
	 * 
	 */
	@Override
	public boolean isEnabled(IFunctorCall call) {
		// A fix runs at most once, so it is disabled as soon as perform has started.
		if (performed) {
			return false;
		}
		return super.isEnabled(call);
	}

	/**
	 * Performs the fix of the damaged object. Actually the result is saved in
	 * the object and returned.
	 */
	public Object perform() throws FunctorException {
		// Later calls return the stored result without running process again. performed is set
		// before process, so a process that failed is not retried either.
		if (performed) {
			return this.result;
		}
		performed = true;
		try {
			this.result = process();
			// wenn die correktur nicht erfogreich durchgeführt werden konnte:
			// funktor exception werfen
			if (!(this.result.equals(Fix.FIXED))) {
				// Any result other than FIXED becomes the message of a PDFFixException, thrown
				// inside a FunctorExecutionException.
				throw new FunctorExecutionException(new PDFFixException(
						(String) this.result));
			}
		} catch (FunctorException e) {
			// FunctorExceptions, including the one thrown above, pass through unchanged. Every
			// other exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
		return this.result;
	}

	/**
	 * The process implementation.
	 * 
	 * @return the fix result
	 */
	abstract protected String process();

	public void setDamaged(Object damaged) {
		this.damaged = damaged;
	}
}
