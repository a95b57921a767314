package de.obvara.tools.codeexit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * The registry of the code exit handlers by code exit type.
 * <p>
 * Besides the handlers registered explicitly, the handlers of the application that are known by
 * type are created on first use (if their class is present).
 */
public class CodeExitHandlerRegistry {

	/**
	 * The single instance of the program; get() always answers it.
	 */
	private static final CodeExitHandlerRegistry Active = new CodeExitHandlerRegistry();

	/** The known handler classes by code exit type. */
	private static final Map<String, String> KnownHandlers = new LinkedHashMap<String, String>();

	static {
		// Only class names are kept here, so these classes need not be present; a type whose class
		// cannot be created simply has no handler.
		KnownHandlers.put("Script", "de.obvara.scripting.codeexit.ScriptCodeExitHandler");
		KnownHandlers.put("ScriptFile", "de.obvara.scripting.codeexit.ScriptFileCodeExitHandler");
		KnownHandlers.put("JavaScript", "de.obvara.scripting.javascript.mozilla.JSCodeExitHandler");
		KnownHandlers.put("JavaScriptTemplate", "de.obvara.scripting.jstemplate.JSTCodeExitHandler");
		KnownHandlers.put("Template", "de.obvara.scripting.template.TemplateCodeExitHandler");
		KnownHandlers.put("CallIn", "de.obvara.service.functor.CallInCodeExitHandler");
		KnownHandlers.put("Service", "com.rentatix.service.client.codeexit.ServiceCodeExitHandler");
		KnownHandlers.put("Wizard", "com.rentatix.claptz.common.wizard.WizardCodeExitHandler");
		KnownHandlers.put("WizardFactory", "com.rentatix.claptz.common.wizard.WizardFactoryCodeExitHandler");
		KnownHandlers.put("Preferences", "com.rentatix.claptz.common.preferences.swt.PreferencesCodeExitHandler");
		KnownHandlers.put("PreferencesTree",
				"com.rentatix.claptz.common.preferences.swt.PreferencesTreeCodeExitHandler");
		KnownHandlers.put("Processor", "de.obvara.processor.common.ProcessorCodeExitHandler");
		KnownHandlers.put("ProcessorFactory", "de.obvara.processor.common.ProcessorFactoryCodeExitHandler");
	}

	/**
	 * The registry in use.
	 */
	public static CodeExitHandlerRegistry get() {
		return Active;
	}

	private final Map<String, ICodeExitHandler> handlers = new LinkedHashMap<String, ICodeExitHandler>();

	protected CodeExitHandlerRegistry() {
		super();
	}

	/**
	 * The types there are handlers for (registered or known and present).
	 */
	public synchronized String[] getCodeExitHandlerTypes() {
		// Sorted by the TreeSet. Known types are listed only if their handler can be created, and
		// listing them creates and caches that handler.
		Set<String> types = new TreeSet<String>(handlers.keySet());
		for (String type : KnownHandlers.keySet()) {
			if (lookupCodeExitHandler(type) != null) {
				types.add(type);
			}
		}
		return types.toArray(new String[types.size()]);
	}

	/**
	 * The handler for code exits of type <code>type</code>, or null if there is none.
	 */
	public synchronized ICodeExitHandler lookupCodeExitHandler(final String type) {
		if (type == null) {
			return null;
		}
		// A handler that was registered or already created takes precedence over the known class
		// name.
		ICodeExitHandler handler = handlers.get(type);
		if (handler != null) {
			return handler;
		}
		String className = KnownHandlers.get(type);
		if (className == null) {
			return null;
		}
		try {
			// Created with this class's class loader, then cached, so each known type is created
			// at most once. A failed creation is not remembered and is tried again on the next
			// lookup.
			handler = ObjectTools.createObject(className, ICodeExitHandler.class, CodeExitHandlerRegistry.class
					.getClassLoader());
			handlers.put(type, handler);
			return handler;
		} catch (ObjectCreationException e) {
			PACKAGE.Log.debug("no code exit handler for type '{}' ({})", type, e.getMessage());
			return null;
		}
	}

	/**
	 * Register <code>handler</code> for code exits of type <code>type</code>.
	 */
	public synchronized void registerCodeExitHandler(final String type, final ICodeExitHandler handler) {
		// Replaces any handler registered or created for the type.
		handlers.put(type, handler);
	}

	/**
	 * Remove the handler for code exits of type <code>type</code>.
	 */
	public synchronized void unregisterCodeExitHandler(final String type) {
		// For a known type, the next lookup creates its handler again.
		handlers.remove(type);
	}
}
