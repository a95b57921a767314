/*
 * Static helpers for TSA objects: copyCA clones a TSA by serializing it to an infoset element,
 * removing the id and re-creating it, then names the clone through createCAId, which picks an id
 * not used in TSARegistry. The extension methods record an insert, update or delete of a TSA in
 * the local instrument store.
 */
package de.obvara.security.tsa;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluatorAccess;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.Arrays;
import java.util.Iterator;

public class TSATools {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create a copy of the tsa
	 * 
	 * @return A non persistent copy of the tsa with a new id, or
	 *         <code>null</code> if copying fails
	 */
	static public ITSA copyCA(ITSA object) {
		try {
			IElement tempElement = ElementFactory.get().createElement("tsa");
			IDocument tempDocument = ElementFactory.get().createDocument();
			((IStringEvaluatorAccess) tempDocument).setStringEvaluator(ExpressionEvaluator.get(Mode.UNTRUSTED));
			tempDocument.setRootElement(tempElement);
			((IElementSerializable) object).serialize(tempElement);
			// The id is removed from the serialized form so the re-created object does not carry
			// the source's id before setId assigns a new one.
			tempElement.setAttributeValue("id", null);
			CommonTSA copy = ElementTools.createObject(tempElement, CommonTSA.class,
					object.getClass().getClassLoader(), Args.create());
			copy.setPersistent(false);
			// Example: for a source with id "Main", the base is the copyPrefix message, a space
			// and "Main", which createCAId then makes unique.
			String baseId = Msg.getString("TSATools.copyPrefix") + " " + object.getId();
			copy.setId(createCAId(baseId));
			return copy;
		} catch (Exception e) {
			// Any failure in serialization, object creation or the casts yields null instead of an
			// exception.
			return null;
		}
	}

	public static String createCAId(String baseName) {
		if (StringTools.isEmpty(baseName)) {
			baseName = Msg.getString("TSATools.newTSA.label");
		}
		String id = baseName;
		int index = 2;
		// Tries baseName first, then appends 2, 3 and so on until no registered TSA matches; for
		// example, if "TSA" and "TSA 2" exist, the result is "TSA 3". An empty base falls back to
		// the newTSA label message.
		while (isCAIdUsed(id)) {
			id = baseName + " " + index++;
		}
		return id;
	}

	public static void extensionDeleteTSA(ITSA object) {
		try {
			IInstrument provider = InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(),
					"update.de.obvara.stage.security.tsa", DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectDelete(provider, "de.obvara.security.tsa", object);
			// flush writes the recorded change to the local directory store; errors are printed
			// and swallowed, so callers get no failure signal.
			provider.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void extensionInsertTSA(ITSA object) {
		try {
			IInstrument provider = InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(),
					"update.de.obvara.stage.security.tsa", DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectInsert(provider, "de.obvara.security.tsa", object);
			provider.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void extensionUpdateTSA(ITSA object) {
		try {
			IInstrument provider = InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(),
					"update.de.obvara.stage.security.tsa", DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectUpdate(provider, "de.obvara.security.tsa", object);
			provider.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if the id is already in use by another registered tsa
	 */
	static protected boolean isCAIdUsed(String id) {
		// Linear scan over every registered TSA with exact, case-sensitive id equality.
		for (Iterator iter = Arrays.asList(TSARegistry.get().getTSAs()).iterator(); iter.hasNext();) {
			ITSA container = (ITSA) iter.next();
			if (container.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
