package de.obvara.security.tsa;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionOperation;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class TSAInstaller extends ExtensionPointHandlerAdapter {

	private static final Logger Log = LoggerFactory.getLogger(TSAInstaller.class);

	public final static String XE_TSA = "tsa";

	/**
	 * The extensions declaring serialization framework
	 * 
	 */
	protected static final String SERIALIZE_EXTENSIONPOINT = "de.obvara.security.tsa";

	/**
	 * The instrument used to attach new stuff providers by a user interface.
	 * 
	 */
	protected static final String SERIALIZE_INSTRUMENT = "update.de.obvara.stage.security.tsa";

	/**
	 * Return the attachments of the extension, with the {@link ITSA}
	 * instances sorted first.
	 */
	@Override
	protected List<ExtensionOperation> basicGetAttachments(IExtension extension) {
		List<ExtensionOperation> tempList = super.basicGetAttachments(extension);
		// sort declarations so that ITSA instances appear first
		Collections.sort(tempList, new Comparator<ExtensionOperation>() {

			@Override
			public int compare(ExtensionOperation o1, ExtensionOperation o2) {
				boolean t1 = o1.getObject() instanceof ITSA;
				boolean t2 = o2.getObject() instanceof ITSA;
				// Two ITSA objects, or two non-ITSA objects, compare as equal.
				if (t1 == t2) {
					return 0;
				} else {
					return t1 ? -1 : 1;
				}
			}
		});
		return tempList;
	}

	/**
	 * A tsa.delete element has been found. Unregister and return the tsa to
	 * remove or null if it could not be found.
	 */
	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (XE_TSA.equals(element.getName())) {
			String id = element.attributeValue("id", null);
			// The registry's result is unregistered and returned even when no TSA has this id.
			ITSA object = TSARegistry.get().lookupTSA(id);
			TSARegistry.get().unregisterTSA(object);
			return object;
		} else {
			return super.basicInstallDelete(extension, element);
		}
	}

	/**
	 * A tsa.insert element has been found. Create, register and return the
	 * tsa instance or null if it could not be created.
	 */
	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_TSA.equals(element.getName())) {
			try {
				// The extension's provider is the context for creation. On failure the error is
				// logged, nothing is registered, and null is returned.
				ITSA ca = ElementTools.createObject(element, ITSA.class, extension.getProvider(), Args.create());
				TSARegistry.get().registerTSA(ca);
				return ca;
			} catch (ObjectCreationException e) {
				String msg = "error creating tsa";
				log(Log, Level.ERROR, extension, element, msg, e);
				return null;
			}
		} else {
			return super.basicInstallInsert(extension, element);
		}
	}

	/**
	 * A tsa.update element has been found. Reconfigure and return the tsa to
	 * update or null if it could not be found.
	 */
	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		if (XE_TSA.equals(element.getName())) {
			try {
				String id = element.attributeValue("id", null);
				ITSA ca = TSARegistry.get().lookupTSA(id);
				if (ca == null) {
					String msg = "no tsa with id " + id;
					log(Log, Level.ERROR, extension, element, msg, null);
					return null;
				} else {
					// The registered instance is changed in place. Instances that are not
					// IElementConfigurable are returned unchanged.
					if (ca instanceof IElementConfigurable) {
						((IElementConfigurable) ca).configure(element);
					}
					return ca;
				}
			} catch (Exception e) {
				String msg = "error creating tsa";
				log(Log, Level.ERROR, extension, element, msg, e);
				return null;
			}
		} else {
			return super.basicInstallUpdate(extension, element);
		}
	}
}
