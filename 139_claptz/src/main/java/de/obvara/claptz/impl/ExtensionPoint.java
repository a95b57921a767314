package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPoint;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard extension point: an "extensionpoint" element of an instrument descriptor, with the
 * attributes "id" and (optional) "installer", the class of the handler to create.
 */
public class ExtensionPoint implements IExtensionPoint {

	public static final String XA_ID = "id";

	public static final String XA_INSTALLER = "installer";

	private static final ILogger Log = PACKAGE.Log;

	private final IElement element;

	/**
	 * Guarded by itself. Equal handlers are kept only once.
	 */
	private final List<IExtensionPointHandler> handlers = new ArrayList<>();

	private IExtensionPointHandler installer;

	/**
	 * A separate flag because null is a valid result; creation is tried at most once even if it
	 * fails.
	 */
	private boolean installerCreated;

	private final IInstrument provider;

	public ExtensionPoint(IInstrument provider, IElement element) {
		super();
		this.provider = provider;
		this.element = element;
	}

	@Override
	public void addHandler(IExtensionPointHandler handler) throws InstrumentRegistryException {
		synchronized (handlers) {
			if (handlers.contains(handler)) {
				return;
			}
			handlers.add(handler);
		}
		// Called outside the lock, so the handler may call back into this point without blocking.
		handler.install(this);
	}

	/**
	 * The handler named by the attribute "installer", created with the instrument as context;
	 * <code>null</code> if there is none.
	 */
	protected IExtensionPointHandler createInstaller() {
		if (element.attributeValue(XA_INSTALLER, null) == null) {
			return null;
		}
		try {
			return ElementTools.createObject(element, XA_INSTALLER, IExtensionPointHandler.class, provider,
					Args.create());
		} catch (ObjectCreationException e) {
			Log.warn("installer of extension point '{}' can not be created", getId(), e);
			return null;
		}
	}

	@Override
	public IElement getElement() {
		return element;
	}

	@Override
	public IExtension[] getExtensions() {
		// Extensions are not kept here but looked up in the global registry by this point's id.
		return InstrumentRegistry.get().getExtensions(getId());
	}

	@Override
	public IExtensionPointHandler[] getHandlers() {
		synchronized (handlers) {
			return handlers.toArray(new IExtensionPointHandler[handlers.size()]);
		}
	}

	@Override
	public String getId() {
		return element.attributeValue(XA_ID, null);
	}

	@Override
	public IExtensionPointHandler getInstaller() {
		IExtensionPointHandler result;
		synchronized (this) {
			if (installerCreated) {
				return installer;
			}
			// Set before creating, so a failed creation is not retried and concurrent callers do
			// not create two installers.
			installerCreated = true;
			installer = createInstaller();
			result = installer;
		}
		if (result != null) {
			try {
				// Runs outside the monitor of this; addHandler ignores the handler if it is
				// already present.
				addHandler(result);
			} catch (InstrumentRegistryException e) {
				Log.warn("installing extension point '{}' failed", getId(), e);
			}
		}
		return result;
	}

	@Override
	public IInstrument getProvider() {
		return provider;
	}

	@Override
	public String toString() {
		return "extension point '" + getId() + "'";
	}

}
