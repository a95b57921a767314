package de.obvara.scripting.codeexit;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.common.LocatorFactoryBasedResolver;
import de.obvara.scripting.common.ScriptInterpreter;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.common.SearchPathResolver;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.component.ISynchronizable;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.ILocatorFactorySupport;
import de.obvara.tools.locator.LocatorFactory;

/**
 * Common code exit to support scripting.
 * 
 * <p>
 * Scripting code exits use the JEvent mechanism to set and get values.
 */
public abstract class ScriptingCodeExitHandler extends CommonCodeExitHandler {
	private final ILanguage language;

	/**
	 * Private marker so a script setting the event value to null is still told apart from setting
	 * nothing.
	 */
	private static final Object UNDEFINED = new Object();

	public ScriptingCodeExitHandler() {
		this(ScriptLanguage.get());
	}

	public ScriptingCodeExitHandler(ILanguage language) {
		super();
		this.language = language;
	}

	/**
	 * @param codeExit
	 * @return The compiled code
	 * @throws ScriptLoadException
	 */
	protected abstract IExecutable createExecutable(CodeExit codeExit) throws ScriptLoadException;

	@Override
	public boolean exists(CodeExit codeExit) {
		try {
			codeExit.setCompiledSource(null);
			getExecutable(codeExit);
		} catch (ScriptLoadNotFoundException e) {
			return false;
		} catch (ScriptLoadException e) {
			// ignore other exceptions
		}
		return true;
	}

	/**
	 * @return The language extension for the {@link IExecutable} generated
	 *         dynamically by the implementation. This may be used in constructing
	 *         proper names and locators but is not mandatory at all.
	 */
	protected String getCodeExitExtension() {
		return "";
	}

	public IExecutable getExecutable(CodeExit codeExit) throws ScriptLoadException {
		// The compiled executable is cached on the code exit and rebuilt when its source reports
		// being out of sync.
		IExecutable result = (IExecutable) codeExit.getCompiledSource();
		if ((result instanceof ISynchronizable) && ((ISynchronizable) result).isOutOfSynch()) {
			result = null;
		}
		if (result == null) {
			result = createExecutable(codeExit);
			codeExit.setCompiledSource(result);
		}
		return result;
	}

	public IInterpreter getInterpreter() {
		// Reuses the interpreter active on this thread and creates a new one only when none is
		// active.
		IInterpreter interpreter = ScriptInterpreter.get();
		if (interpreter == null) {
			interpreter = getLanguage().createInterpreter("code exit");
		}
		return interpreter;
	}

	public ILanguage getLanguage() {
		return language;

	}

	@Override
	public Object perform(CodeExit codeExit, IFunctorCall call) throws FunctorException {
		Object receiver = call.getReceiver();
		if (receiver == null) {
			receiver = codeExit.getOwner();
		}

		// The event value is reset before running so a leftover value from an earlier call is not
		// mistaken for this call's result.
		IRequestEvent request = EventTools.getJEvent(call.getArgs());
		if (request != null) {
			request.setValue(UNDEFINED);
		}

		IInterpreter ip = getInterpreter();
		try {
			IExecutable executable = getExecutable(codeExit);
			if (executable == null) {
				return null;
			}
			Object result = ip.process(receiver, executable, call.getArgs());
			// A value the script set on the request event takes precedence over the return value
			// of process.
			if ((request != null) && (request.getValue() != UNDEFINED)) {
				result = request.getValue();
			}
			return result;
		} catch (Exception e) {
			throw new FunctorExecutionException(e.getMessage(), e);
		}
	}

	/**
	 * Resolve the executable by name.
	 * <p>
	 * Default lookup search path and order:
	 * <ol>
	 * 
	 * <li>{@link IExecutableResolver} owner of the code exit</li>
	 * 
	 * <li>{@link ILocatorFactory} capable owner of the code exit</li>
	 * 
	 * <li>{@link LocatorFactory#get()}</li>
	 * 
	 * <li>{@link IFileEnvironment} base directory as search path (relative to the
	 * script application, not it's working directory or the locator factories)</li>
	 * </ol>
	 * 
	 * @param codeExit
	 * @param name
	 * @return The resolved {@link IExecutable}.
	 * @throws ScriptLoadException
	 */
	protected IExecutable resolveExecutable(CodeExit codeExit, String name) throws ScriptLoadException {
		IExecutable executable = null;

		Object owner = codeExit.getOwner();
		if (owner instanceof IExecutableResolver) {
			try {
				executable = ((IExecutableResolver) owner).resolveExecutable(name);
			} catch (ScriptLoadNotFoundException e) {
				// ignore... we'll try the other options...
			}
		}

		if (executable == null && owner instanceof ILocatorFactorySupport) {
			ILocatorFactory locatorFactory = ((ILocatorFactorySupport) owner).getLocatorFactory();
			LocatorFactoryBasedResolver resolver = new LocatorFactoryBasedResolver(getLanguage(), locatorFactory);
			try {
				executable = resolver.resolveExecutable(name);
			} catch (ScriptLoadNotFoundException e) {
				// ignore... we'll try the other options...
			}
		}

		if (executable == null) {
			ILocatorFactory locatorFactory = LocatorFactory.get();
			LocatorFactoryBasedResolver resolver = new LocatorFactoryBasedResolver(getLanguage(), locatorFactory);
			try {
				executable = resolver.resolveExecutable(name);
			} catch (ScriptLoadNotFoundException e) {
				// ignore... we'll try the other options...
			}
		}

		// Unlike the earlier steps, a not-found here propagates directly instead of falling
		// through.
		if (executable == null && owner instanceof IFileEnvironment) {
			SearchPathResolver resolver = new SearchPathResolver(getLanguage());
			resolver.setSearchPath(((IFileEnvironment) owner).getBaseDir(), ".");
			executable = resolver.resolveExecutable(name);
		}

		if (executable != null) {
			return executable;
		}
		// Reached when no step found the name, including an owner that implements none of the
		// interfaces.
		throw new ScriptLoadNotFoundException();
	}
}
