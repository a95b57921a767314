package com.rentatix.developer.validation;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.IInstrumentRegistry;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Validator {

	private static final ILogger Log = LogTools.getLogger(Validator.class);

	/**
	 * Holds class names that could not be loaded in the current run.
	 */
	private static final Set<String> failed = new HashSet<String>();
	
	/**
	 * Start validation
	 */
	public static void start() {
		IInstrumentRegistry registry = InstrumentRegistry.get();
		// The set is static and shared, so calls to start() from several threads at once would
		// interfere.
		failed.clear();
		validate(registry);
	}

	/**
	 * Validate the given instrument
	 * 
	 * @param instrument
	 */
	protected static void validate(IInstrument instrument) {
		IExtension[] eps = instrument.getExtensions();
		for (IExtension extension : eps) {
			validate(instrument, extension.getElement());
		}
	}

	/**
	 * Validate whole config recursively
	 * 
	 * @param instrument
	 * @param rootElement
	 */
	protected static void validate(IInstrument instrument,
			IElement rootElement) {
		for (Iterator iterBatch = rootElement.attributeNames(); iterBatch
				.hasNext();) {
			String name = (String) iterBatch.next();
			// The value is used without a null check, so an attribute that returns null here would
			// fail at endsWith.
			String value = rootElement.attributeValue(name, null);
			validate(instrument, name, value);
		}
		for (Iterator iterBatch = rootElement.elementIterator(); iterBatch
				.hasNext();) {
			IElement child = (IElement) iterBatch.next();
			validate(instrument, child);

		}
	}

	/**
	 * Validate single attributes
	 * 
	 * @param instrument
	 * @param attName
	 * @param attValue
	 */
	protected static void validate(IInstrument instrument,
			String attName, String attValue) {
		// When this attributes are found, we doesn't need it
			if (attName.equals("id") || attName.equals("widget")
					|| attName.equals("parent") || attName.equals("point")
					|| attName.equals("category") || attName.equals("action")
					|| attName.equals("register") || attName.equals("ifdef")
					|| attName.equals("path") || attName.equals("key")) {
				return;
			}
		
		// A value ending in "()" names a method, so the text from the last '.' on is dropped to
		// leave the class name. For example, "com.x.Foo.bar()" becomes "com.x.Foo". A value that
		// ends in "()" but has no '.' names no class and is left as it is.
		if (attValue.endsWith("()") && attValue.lastIndexOf('.') >= 0) {
			attValue = attValue.substring(0, attValue.lastIndexOf('.'));
		}
		// Only validate values in the de., com. and org. namespaces
		if (attValue.startsWith("de.") || attValue.startsWith("com.")
			|| attValue.startsWith("org.")) {
			// Each failing class name is reported only once per run; start() clears this set, so a
			// repeated run warns again.
			if (failed.contains(attValue)) {
				return;
			}
				try {
					// Loading through the instrument's own class loader resolves the name the way
					// that instrument would see it at runtime.
					ClassTools.createClass(attValue, Object.class,instrument.getClassLoader());
				} catch (ObjectCreationException e) {
					Log.log(Level.WARN, instrument + " error loading " + attName + " = " + attValue);
					failed.add(attValue);
				}
			
		}

	}

	/**
	 * Validate the whole registry
	 * 
	 * @param registry
	 */
	protected static void validate(IInstrumentRegistry registry) {
		IInstrument[] instruments = registry.getInstruments();
		for (IInstrument instrument : instruments) {
			validate(instrument);
		}
	}


}
