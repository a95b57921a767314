package de.obvara.processor.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.functor.IResultProvider;

/**
 * A processor: a one-shot unit of work created by a factory with its arguments. It is started
 * once, runs until it ends with {@link #ok()} (its result), a failure or {@link #cancel()}, and is
 * then stopped for good.
 *
 * @param <R>
 *            The type of the result.
 */
public interface IProcessor<R> extends IStartStop, IArgsAccess, IAttributeSupport,
		INotificationSupport, IResultProvider<R> {

	/**
	 * End the processing without result; the processor is stopped.
	 */
	public void cancel();

	/**
	 * @return The factory that created this processor.
	 */
	public IFactory getFactory();

	/**
	 * The outcome of the processing.
	 *
	 * @return The result.
	 * @throws FunctorException
	 *             If the processing failed or was cancelled.
	 */
	public R getResult() throws FunctorException;

	/**
	 * End the processing with success; the processor is stopped and its result published.
	 */
	public void ok();

}
