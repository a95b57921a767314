/*
 * Wraps a batch, or one run of it, as an executable for the script interpreter. Accepting it
 * performs the batch with the current frame's arguments or starts the run, and maps failures onto
 * scripting errors. Locator and suffix come from the batch; no parameters or return type are
 * declared.
 */
package de.obvara.scripting.batch;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.common.AbstractExecutable;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.IClass;

/**
 * An {@link IExecutable} implementation providing access to a {@link Batch}
 * resource.
 * 
 */
public class BatchExecutable extends AbstractExecutable {

	public final static String SUFFIX = "batch";

	private Batch batch;

	/**
	 * Set only by the run constructor; when present, accept starts this run instead of performing
	 * the batch.
	 */
	private BatchRun batchRun;

	public BatchExecutable(Batch batch) {
		super();
		this.batch = batch;
	}

	public BatchExecutable(BatchRun run) {
		this(run.getBatch());
		this.batchRun = run;
	}

	@Override
	public Object accept(IInterpreter interpreter) throws ScriptError {
		IArgs args = interpreter.getStackFrame().getArgs();
		try {
			if (batchRun == null) {
				FunctorCall call = new FunctorCall(batchRun, args);
				return batch.perform(call);
			}
			return batchRun.start();
		} catch (Exception e) {
			if (e instanceof ScriptError) {
				throw (ScriptError) e;
			}
			// Unwraps one level: a wrapper's cause decides the error type, while an exception
			// without a cause is judged itself.
			Throwable cause = (e.getCause() == null) ? e : e.getCause();
			if (cause instanceof ScriptError) {
				throw (ScriptError) cause;
			}
			if (cause instanceof ScriptLoadException) {
				ScriptLoadException eLoad = (ScriptLoadException) cause;
				throw new ScriptLoadError(eLoad.getMessage(), eLoad);
			}
			// Other failures are reported under the batch locator's full name, with the outer
			// message but the unwrapped cause.
			throw new ScriptError(getLocator().getFullName(), e.getMessage(),
					cause);
		}
	}

	public Batch getBatch() {
		return batch;
	}

	@Override
	public ILocator getLocator() {
		return getBatch().getLocator();
	}

	@Override
	public IClass[] getParameterTypes() {
		return new IClass[0];
	}

	@Override
	public IClass getReturnType() {
		return null;
	}

	@Override
	protected String getSuffix() {
		return SUFFIX;
	}

}
