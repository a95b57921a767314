package de.obvara.claptz;

import de.obvara.claptz.impl.ExtensionOperation;
import de.obvara.claptz.impl.Instrument;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Helpers to install the extensions of an extension point and to record changes of objects as
 * extensions of an instrument (written by {@link IInstrument#flush()}, installed at the next
 * start).
 */
public class InstrumentTools {

	/**
	 * The name of the element an object is written to unless it names its element itself.
	 */
	public static final String XE_OBJECT = "object";

	/**
	 * Record <code>operation</code> on <code>object</code> in the extensions of
	 * <code>instrument</code> to <code>extensionPointId</code>.
	 * <p>
	 * Earlier operations on the same object (an element of the same name, "id" and
	 * "container", as the parts of a service container have) are dropped: an
	 * object inserted here and deleted later leaves nothing, an object inserted here and updated
	 * later is inserted with its new state.
	 */
	protected static void addOperation(IInstrument instrument, String extensionPointId, String operation,
			Object object) throws ElementSerializationException {
		// Serializable objects write their own state; others are recorded by class name only,
		// carry no "id" and so never replace earlier operations.
		IElement element = ElementFactory.get().createElement(XE_OBJECT);
		if (object instanceof IElementSerializable) {
			((IElementSerializable) object).serialize(element);
		} else {
			element.setAttributeValue(ElementTools.ATTR_CLASS, object.getClass().getName());
		}
		boolean inserted = false;
		// Without an "id" earlier operations on the object can not be matched.
		if (element.attributeValue("id", null) != null) {
			// All extension elements of the point are searched, the installed ones as well as the
			// pending ones.
			for (IElement extension : getExtensionElements(instrument, extensionPointId)) {
				inserted |= removeOperations(extension, element);
			}
		}
		String tmpOperation = operation;
		// Example: insert then update gives a single insert with the new state; insert then delete
		// removes the insert and records nothing.
		if (inserted) {
			if (ExtensionOperation.DELETE.equals(operation)) {
				return;
			}
			tmpOperation = ExtensionOperation.INSERT;
		}
		// The operation element wraps a copy of the object element under the element's own name.
		IElement wrapper = getPendingExtension(instrument, extensionPointId).newElement(tmpOperation);
		ElementTools.copy(wrapper.newElement(element.getName()), element);
	}

	/**
	 * The "extension" elements of the descriptor of <code>instrument</code> contributing to
	 * <code>extensionPointId</code>.
	 */
	protected static List<IElement> getExtensionElements(IInstrument instrument, String extensionPointId) {
		List<IElement> result = new ArrayList<>();
		// Only "extension" children of the descriptor root, in document order.
		for (Iterator<IElement> it = instrument.getDescriptor().elementIterator(Instrument.XE_EXTENSION); it
				.hasNext();) {
			IElement element = it.next();
			// Elements without "point" never match.
			if (extensionPointId.equals(element.attributeValue("point", null))) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * The "extension" element new operations are added to: the last one to
	 * <code>extensionPointId</code> that is not registered (and so not installed), else a new
	 * one.
	 */
	protected static IElement getPendingExtension(IInstrument instrument, String extensionPointId) {
		// Example: elements A, B and C to the point with A and C registered leave B as the pending
		// one.
		List<IElement> candidates = getExtensionElements(instrument, extensionPointId);
		for (IExtension extension : instrument.getExtensions()) {
			candidates.remove(extension.getElement());
		}
		// The last pending element is reused, so successive operations collect in one place.
		if (!candidates.isEmpty()) {
			return candidates.get(candidates.size() - 1);
		}
		// Appended to the descriptor; addOperation puts its operation into it right away.
		IElement result = instrument.getDescriptor().newElement(Instrument.XE_EXTENSION);
		result.setAttributeValue("point", extensionPointId);
		return result;
	}

	/**
	 * Let <code>handler</code> serve the extension point <code>extensionPointId</code> and
	 * install its extensions (also when the handler is deferred). Extensions installed before are
	 * not installed again.
	 * 
	 * @throws InstrumentRegistryException
	 *             if the extension point is not registered or installing failed
	 */
	public static void installExtensions(IInstrumentRegistry registry, String extensionPointId,
			IExtensionPointHandler handler) throws InstrumentRegistryException {
		IExtensionPoint point = registry.lookupExtensionPoint(extensionPointId);
		if (point == null) {
			throw new InstrumentRegistryException("extension point '" + extensionPointId + "' not found");
		}
		// installExtension installs an extension only once, so extensions already installed by the
		// handler when it starts to serve the point are not installed again by the loop below.
		point.addHandler(handler);
		// Runs for deferred handlers too; covers only the extensions registered at this moment.
		for (IExtension extension : point.getExtensions()) {
			handler.installExtension(extension);
		}
	}

	/**
	 * Same object: same element name and equal "id" and "container", where both missing counts as
	 * equal.
	 */
	protected static boolean isSame(IElement a, IElement b) {
		return a.getName().equals(b.getName())
				&& Objects.equals(a.attributeValue("id", null), b.attributeValue("id", null))
				&& Objects.equals(a.attributeValue("container", null), b.attributeValue("container", null));
	}

	/**
	 * The instrument <code>id</code>, <code>null</code> if none is registered.
	 */
	public static IInstrument lookupInstrument(IInstrumentRegistry registry, String id) {
		return registry.lookupInstrument(id);
	}

	/**
	 * The instrument <code>id</code> of <code>store</code>: the registered one, else the one
	 * read from the store, else a new one created in the store; one not registered yet is
	 * registered.
	 */
	public static IInstrument lookupOrCreateInstrument(IInstrumentRegistry registry, String id, IInstrumentStore store)
			throws ObjectCreationException, InstrumentRegistryException {
		// An instrument with the same id from another store does not count.
		for (IInstrument instrument : registry.getInstruments()) {
			if (instrument.getId().equals(id) && store.equals(instrument.getStore())) {
				return instrument;
			}
		}
		IInstrument instrument;
		try {
			// Loaded if the store holds the id, else created empty; either way it is registered
			// below.
			if (Arrays.asList(store.getInstrumentIds()).contains(id)) {
				instrument = store.loadInstrument(id);
			} else {
				instrument = store.createInstrument(id);
			}
		} catch (IOException e) {
			// Store failures surface as ObjectCreationException; a registration failure passes as
			// it is.
			throw new ObjectCreationException("instrument '" + id + "' can not be created in " + store, e);
		}
		// A disabled instrument is returned here without being registered.
		registry.registerInstrument(instrument);
		return instrument;
	}

	/**
	 * Record the deletion of <code>object</code> (see {@link #addOperation}).
	 */
	public static void objectDelete(IInstrument instrument, String extensionPointId, Object object)
			throws ElementSerializationException {
		addOperation(instrument, extensionPointId, ExtensionOperation.DELETE, object);
	}

	/**
	 * Record the insertion of <code>object</code> (see {@link #addOperation}).
	 */
	public static void objectInsert(IInstrument instrument, String extensionPointId, Object object)
			throws ElementSerializationException {
		addOperation(instrument, extensionPointId, ExtensionOperation.INSERT, object);
	}

	/**
	 * Record the update of <code>object</code> (see {@link #addOperation}).
	 */
	public static void objectUpdate(IInstrument instrument, String extensionPointId, Object object)
			throws ElementSerializationException {
		addOperation(instrument, extensionPointId, ExtensionOperation.UPDATE, object);
	}

	/**
	 * Remove the operations on objects like <code>element</code> from <code>extension</code>.
	 * 
	 * @return <code>true</code> if an insertion was removed
	 */
	protected static boolean removeOperations(IElement extension, IElement element) {
		boolean inserted = false;
		// Children are copied first because elements are removed while iterating.
		List<IElement> children = new ArrayList<>();
		for (Iterator<IElement> it = extension.elementIterator(); it.hasNext();) {
			children.add(it.next());
		}
		for (IElement child : children) {
			// An operation wrapper: matching targets are removed from it, and the wrapper too once
			// it is empty.
			if (ExtensionOperation.isOperation(child.getName())) {
				List<IElement> targets = new ArrayList<>();
				for (Iterator<IElement> it = child.elementIterator(); it.hasNext();) {
					IElement target = it.next();
					if (isSame(target, element)) {
						targets.add(target);
					}
				}
				for (IElement target : targets) {
					child.removeElement(target);
					// Only removals from an "insert" wrapper count as insertions.
					inserted |= ExtensionOperation.INSERT.equals(child.getName());
				}
				// A wrapper that was already empty is kept; only one emptied here is removed.
				if (!targets.isEmpty() && !child.hasElements()) {
					extension.removeElement(child);
				}
			} else if (isSame(child, element)) {
				extension.removeElement(child);
				inserted = true;
			}
		}
		return inserted;
	}

	private InstrumentTools() {
	}

}
