/*
 * Builds JST templates from located sources. createExecutable reads the source through a
 * LocationAwareReader and hands it to a new JSTParser. It then wires the resulting JSTTemplate
 * with the engine, locator, resolver and protection domain that it uses at run time. Parser and
 * I/O failures are translated into the scripting API's load exceptions, and compile errors keep
 * their line and column.
 */
package de.obvara.scripting.jstemplate;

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
import de.obvara.tools.reader.LocationAwareReader;
import de.obvara.tools.stream.StreamTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

/**
 * The factory implementation.
 *
 */
public class JSTFactory extends AbstractFactory {

	/**
	 * Every template this factory creates is given this engine, and the template runs its script
	 * through it.
	 */
	private IJSEngine engine;

	/**
	 * Create a new factory.
	 */
	public JSTFactory() {
		// The default constructor uses the engine returned by JSEngine.get().
		this(JSEngine.get());
	}

	/**
	 * Create a factory with a specific JSEngine.
	 *
	 * @param engine
	 *            the engine used by the created templates.
	 */
	public JSTFactory(IJSEngine engine) {
		this.engine = engine;
	}

	@Override
	public IExecutable createExecutable(IExecutableResolver factory,
			ILocator locator, IProtectionDomain protectionDomain)
			throws ScriptLoadException {
		checkSupport(locator);
		// Declared outside the try block so that the finally block closes the reader on success
		// and on every failure path.
		Reader reader = null;
		try {
			reader = locator.getReader(getEncoding());
			reader = new LocationAwareReader(reader);
			JSTParser parser = new JSTParser();
			JSTTemplate jstExecutable = parser.parse(reader);
			jstExecutable.setEngine(getEngine());
			jstExecutable.setLocator(locator);
			jstExecutable.setResolver(factory);
			jstExecutable.setProtectionDomain(protectionDomain);
			return jstExecutable;
		} catch (FileNotFoundException e) {
			// This catch must come before the IOException catch, because FileNotFoundException is
			// its subclass; a missing source therefore maps to the not-found exception.
			throw new ScriptLoadNotFoundException(locator.getFullName(), e);
		} catch (IOException e) {
			throw new ScriptLoadIOException("executable "
					+ locator.getFullName() + " access error ("
					+ e.getMessage() + ")", e);
		} catch (JSTCompilerException e) {
			// Line and column come from the parser's error tracking. They are 0 when the exception
			// was built without a position, as for a wrapped IOException.
			throw new ScriptLoadCompileException(locator.getFullName(),
					e.getMessage(), e.getLine(), e.getColumn(), e);
		} finally {
			StreamTools.close(reader);
		}
	}

	/**
	 * The encoding to be used by the parser.
	 *
	 * @return the encoding name.
	 */
	protected String getEncoding() {
		// Sources are decoded with the JVM's file.encoding system property; subclasses can
		// override this.
		return System.getProperty("file.encoding");
	}

	public IJSEngine getEngine() {
		return engine;
	}

	@Override
	public String[] getSupportedExtensions() {
		return new String[] { JSTTemplate.FILE_SUFFIX };
	}

	public boolean stopRequested() {
		return true;
	}

}
