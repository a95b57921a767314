/*
 * Handles extension elements named "tsa", turning insert, update and delete into changes to the
 * global TSARegistry and passing any other element to the base handler. Insert creates a TSA from
 * the element using the extension's provider and registers it. Update looks the TSA up by its id
 * and reconfigures it in place. Delete unregisters the TSA with the element's id. Attachments are
 * reordered so TSA objects are handled before anything else.
 */
package de.obvara.stage.security.tsa;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionOperation;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.TSARegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handle TSA registrations.
 * 
 */
public class TSAInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_TSA = "tsa";

	protected static final String SERIALIZE_EXTENSIONPOINT = "de.obvara.security.tsa";

	protected static final String SERIALIZE_INSTRUMENT = "update."
			+ "de.obvara.stage.security.tsa";

	@Override
	protected List<ExtensionOperation> basicGetAttachments(IExtension extension) {
		List<ExtensionOperation> result = super.basicGetAttachments(extension);
		// operations on TSA objects come first
		Collections.sort(result, new Comparator<ExtensionOperation>() {
			@Override
			public int compare(ExtensionOperation o1, ExtensionOperation o2) {
				// Collections.sort is stable, so apart from moving TSA objects to the front the
				// original order within each group is kept.
				boolean t1 = o1.getObject() instanceof ITSA;
				boolean t2 = o2.getObject() instanceof ITSA;
				if (t1 == t2) {
					return 0;
				}
				return t1 ? -1 : 1;
			}
		});
		return result;
	}

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (XE_TSA.equals(element.getName())) {
			String id = element.attributeValue("id", null);
			// The lookup result is both unregistered and returned as the operation's object.
			ITSA tsa = TSARegistry.get().lookupTSA(id);
			TSARegistry.get().unregisterTSA(tsa);
			return tsa;
		}
		return super.basicInstallDelete(extension, element);
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_TSA.equals(element.getName())) {
			// create tsa
			try {
				ITSA tsa = ElementTools.createObject(element,
						ITSA.class, extension.getProvider(), Args.create());
				TSARegistry.get().registerTSA(tsa);
				return tsa;
			} catch (ObjectCreationException e) {
				// Creation failures are logged and reported as a null result instead of being
				// thrown.
				log(Log, Level.SEVERE, extension, element, "error creating tsa",
						e);
				return null;
			}
		}
		return super.basicInstallInsert(extension, element);
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		if (XE_TSA.equals(element.getName())) {
			// update tsa
			try {
				String id = element.attributeValue("id", null);
				ITSA tsa = TSARegistry.get().lookupTSA(id);
				// An update for an unknown id is logged and ignored; it never creates a new TSA.
				if (tsa == null) {
					String message2 = "no tsa with id " + id;
					log(Log, Level.SEVERE, extension, element, message2, null);
					return null;
				}
				// A TSA that is not element-configurable is returned unchanged.
				if (tsa instanceof IElementConfigurable) {
					((IElementConfigurable) tsa).configure(element);
				}
				return tsa;
			} catch (Exception e2) {
				log(Log, Level.SEVERE, extension, element, "error creating tsa",
						e2);
				return null;
			}
		}
		return super.basicInstallUpdate(extension, element);
	}
}
