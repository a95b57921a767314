package de.obvara.stage.security.tsa;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.TSARegistry;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluatorAccess;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * A set of useful functions
 * 
 */
public class TSATools {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create a working copy for a {@link ITSA} including some pre-processing.
	 * 
	 * @param source
	 * 
	 * @return A tsa
	 */
	static public ITSA copyCA(ITSA source) {
		try {
			IElement el = ElementFactory.get().createElement("tsa"); //$NON-NLS-1$
			IDocument doc = ElementFactory.get().createDocument();
			((IStringEvaluatorAccess) doc).setStringEvaluator(ExpressionEvaluator
					.get());
			doc.setRootElement(el);
			((IElementSerializable) source).serialize(el);
			// The id is cleared before the copy is created so the new object does not take over
			// the source's id; a fresh one is assigned below.
			el.setAttributeValue("id", null); //$NON-NLS-1$
			CommonTSA tsa = ElementTools.createObject(el,
					CommonTSA.class, source.getClass().getClassLoader(), Args
							.create());

			// make transient, we work on a copy
			tsa.setPersistent(false);

			// The copy gets the localized copy prefix plus the source id, made unique against the
			// registry, so it can sit beside the original.
			tsa.setId(createCAId(Msg.getString("TSATools.copyPrefix") //$NON-NLS-1$
					+ " " + source.getId())); //$NON-NLS-1$

			return tsa;
		} catch (Exception e) {
			// Any failure during serialization or re-creation yields null instead of an exception,
			// so callers must check the result.
			return null;
		}
	}

	/**
	 * Create a unique id for the TSA.
	 * 
	 * @param prefix
	 *            The initial prefix to use for the id.
	 * 
	 * @return a new tsa id. This is guaranteed to be unique within the current
	 *         {@link TSARegistry}.
	 */
	public static String createCAId(String prefix) {
		// A null or empty prefix falls back to the localized default label.
		if (StringTools.isEmpty(prefix)) {
			prefix = Msg.getString("TSATools.newTSA.label"); //$NON-NLS-1$
		}
		String id = prefix;
		// Numbering starts at 2, so the first clash of "X" gives "X 2", then "X 3", and so on; the
		// bare prefix counts as the first.
		int n = 2;
		while (isCAIdUsed(id)) {
			id = prefix + " " + n++; //$NON-NLS-1$
		}
		return id;
	}

	static public void extensionDeleteTSA(ITSA ca) {
		try {
			// All three extension methods write to the same local instrument, which is created on
			// first use, and flush it so the change is persisted at once. Errors are only printed,
			// never passed to the caller.
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"update.de.obvara.stage.security.tsa", //$NON-NLS-1$
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectDelete(instrument,
					"de.obvara.security.tsa", ca); //$NON-NLS-1$
			instrument.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void extensionInsertTSA(ITSA ca) {
		try {
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"update.de.obvara.stage.security.tsa", //$NON-NLS-1$
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectInsert(instrument,
					"de.obvara.security.tsa", ca); //$NON-NLS-1$
			instrument.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void extensionUpdateTSA(ITSA ca) {
		try {
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"update.de.obvara.stage.security.tsa", //$NON-NLS-1$
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectUpdate(instrument,
					"de.obvara.security.tsa", ca); //$NON-NLS-1$
			instrument.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if a given id already exists within the {@link TSARegistry}.
	 * 
	 * @param id
	 *            The id to check for.
	 * 
	 * @return Returns <code>true</code> if id is already used for a tsa in the
	 *         current {@link TSARegistry} and <code>false</code> otherwise.
	 */
	static protected boolean isCAIdUsed(String id) {
		ITSA[] cas = TSARegistry.get().getTSAs();
		for (ITSA ca : cas) {
			// Assumes every registered TSA has a non-null id; ids are compared case-sensitively.
			if (ca.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

}
