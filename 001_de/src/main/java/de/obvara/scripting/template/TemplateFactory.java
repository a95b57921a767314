/*
 * Builds template executables for the 'tpl' extension. It reads the whole source through the
 * locator into one string, wraps it in a TemplateExecutable, and attaches the locator, resolver
 * and protection domain.
 */
package de.obvara.scripting.template;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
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

public class TemplateFactory extends AbstractFactory {

	public static final String EXTENSION_TPL = "tpl";

	public TemplateFactory() {
		super();
	}

	@Override
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator,
			IProtectionDomain domain) throws ScriptLoadException {
		checkSupport(locator);
		// Declared outside the try so the finally block can reach it; it is still null if
		// getReader fails.
		Reader reader = null;
		try {
			reader = locator.getReader();
			String buffer = StreamTools.toString(reader);
			TemplateExecutable result = new TemplateExecutable(buffer);
			result.setLocator(locator);
			result.setResolver(resolver);
			result.setProtectionDomain(domain);
			return result;
		} catch (FileNotFoundException e) {
			throw new ScriptLoadNotFoundException(locator.getFullName(), e);
		} catch (IOException e) {
			throw new ScriptLoadIOException(locator.getFullName(), e);
		} catch (Exception e) {
			throw new ScriptLoadIOException(locator.getFullName(), e);
		} finally {
			StreamTools.close(reader);
		}
	}

	@Override
	public String[] getSupportedExtensions() {
		return new String[] { EXTENSION_TPL };
	}

}
