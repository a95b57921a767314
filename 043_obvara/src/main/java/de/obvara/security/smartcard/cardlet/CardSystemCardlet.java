package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A functor base class to interact directly with a {@link ICardSystem}.
 * 
 */
public abstract class CardSystemCardlet<R> implements
		IPresentationSupport, IFunctor<R> {
	private ICardSystem cardSystem;
	private R result;

	protected CardSystemCardlet() {
		super();
	}

	protected CardSystemCardlet(ICardSystem cardSystem) {
		super();
		this.cardSystem = cardSystem;
	}

	protected Object basicGetCardContext() {
		return "card system test";
	}

	protected Object basicGetCardletContext() {
		return getClass().getName();
	}

	protected void basicPerform() throws Exception {
		// to be implemented
	}

	/**
	 * A method to perform additional preparation before actually testing the
	 * card
	 * 
	 * @throws Exception
	 * 
	 */
	protected void basicPerformPrepare() throws Exception {
		// to be implemented
	}

	/**
	 * @return the cardSystem
	 */
	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	/**
	 * The label has two lines: the card context built by the subclass chain, then the cardlet
	 * class name.
	 */
	public String getLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(basicGetCardContext());
		sb.append("\n");
		sb.append(basicGetCardletContext());
		return sb.toString();
	}

	public R getResult() {
		return result;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * This is the only entry point. Prepare always runs before perform, and any checked or runtime
	 * exception is wrapped in a FunctorExecutionException. The result is whatever subclasses
	 * stored with setResult, or null.
	 */
	@Override
	final public R perform(IFunctorCall call)
			throws FunctorException {
		try {
			basicPerformPrepare();
			basicPerform();
			return getResult();
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * @param cardSystem
	 *            the cardSystem to set
	 */
	public void setCardSystem(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(R result) {
		this.result = result;
	}
}
