/*
 * Compiles JavaScript sources into JSExecutable objects through an engine, which by default is the
 * one JSEngine.get() returns. createExecutable reads the locator's source and compiles it under
 * the given protection domain. It then attaches the locator, resolver and domain to the
 * executable. Each kind of failure is mapped to a different script load exception.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadCompileException;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.common.AbstractFactory;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;

/**
 * Factory for Mozilla JavaScript scripts.
 * 
 */
public class JSFactory extends AbstractFactory {

	private IJSEngine engine;

	public JSFactory() {
		this(JSEngine.get());
	}

	public JSFactory(IJSEngine engine) {
		super();
		this.engine = engine;
	}

	@Override
	public IExecutable createExecutable(IExecutableResolver resolver,
			ILocator locator, IProtectionDomain domain)
			throws ScriptLoadException {
		checkSupport(locator);
		Reader reader = null;
		try {
			reader = locator.getReader();
			// The full name is passed to the compiler as the source name, so Rhino errors refer to
			// it. The result is cast to a Rhino Script, which JSExecutable.accept later runs.
			Script script = (Script) getEngine().compile(locator.getFullName(),
					reader, null, domain);
			JSExecutable executable = new JSExecutable(getEngine(), script);
			executable.setLocator(locator);
			executable.setResolver(resolver);
			executable.setProtectionDomain(domain);
			return executable;
		} catch (RuntimeException e) {
			Throwable e2 = e.getCause() == null ? e : e.getCause();
			if (e2 instanceof RhinoException) {
				RhinoException re = (RhinoException) e2;
				String msg = re.details() + " at line " + re.lineNumber()
						+ ", column " + re.columnNumber() + "; \""
						+ re.lineSource() + "\"";
				throw new ScriptLoadCompileException(locator.getFullName(), msg, e);
			}
			throw new ScriptLoadIOException(locator.getFullName(), e);
		} catch (FileNotFoundException e) {
			throw new ScriptLoadNotFoundException(locator.getFullName(), e);
		} catch (IOException e) {
			throw new ScriptLoadIOException(locator.getFullName(), e);
		} finally {
			// Closing happens in finally, so the reader is released after both success and
			// failure.
			StreamTools.close(reader);
		}
	}

	/**
	 * @return Returns the engine.
	 */
	public IJSEngine getEngine() {
		return this.engine;
	}

	@Override
	public String[] getSupportedExtensions() {
		return new String[] { "js" };
	}
}
