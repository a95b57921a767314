package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementProxy;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.ITagSupport;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DocumentType means a kind of document.
 */
public class ProxyDocumentType extends ElementProxy implements IDocumentType,
		IPresentationSupport, ITagSupport {

	/**
	 * Listeners registered before the delegate is realized; they are handed
	 * over to the delegate in {@link #realize()}.
	 */
	private Map listeners = new HashMap();

	public ProxyDocumentType() {
		super();
	}

	/**
	 * Add a file extension.
	 */
	public void addExtension(String extension) {
		myDelegate().addExtension(extension);
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		// Before the delegate exists, listeners are only buffered; once it is realized they go
		// straight to the delegate.
		if (basicGetRealized() == null) {
			// The buffer keeps a list of listeners per event type, and all of them are handed
			// over.
			List list = (List) listeners.get(type);
			if (list == null) {
				list = new ArrayList();
				listeners.put(type, list);
			}
			list.add(listener);
		} else {
			myDelegate().addNotificationListener(type, listener);
		}
	}

	/**
	 * Create a document from a custom source.
	 * 
	 * @param source
	 *            the source
	 * @return IDocument<?>
	 */
	public IDocument createFromImpl(ILocator locator, Object source)
			throws IOException {
		return myDelegate().createFromImpl(locator, source);
	}

	public IDocument createFromLocator(ILocator locator, IArgs args)
			throws IOException {
		return myDelegate().createFromLocator(locator, args);
	}

	public IDocument createFromLocator(Object source, IArgs args)
			throws IOException {
		// The source is first turned into a locator; the locator overload then does the actual
		// creation.
		ILocator locator = DocumentTools.getLocator(source);
		return myDelegate().createFromLocator(locator, args);
	}

	public IDocument createNew(IArgs args) throws IOException {
		return myDelegate().createNew(args);
	}

	/**
	 * Returns the defaultExtension.
	 * 
	 * @return String
	 */
	public String getDefaultExtension() {
		return myDelegate().getDefaultExtension();
	}

	/**
	 * Returns the defaultMimeType.
	 * 
	 * @return String
	 */
	public String getDefaultMimeType() {
		return myDelegate().getDefaultMimeType();
	}

	public String getDescription() {
		// Each presentation getter uses the delegate's own value when it supports presentation and
		// otherwise derives one.
		if (myDelegate() instanceof IPresentationSupport) {
			return ((IPresentationSupport) myDelegate()).getDescription();
		}
		// Falls back to the label, which itself falls back to the delegate's class name, so a
		// description is never computed from itself.
		return getLabel();
	}

	public IDocument[] getDocuments() {
		return myDelegate().getDocuments();
	}

	/**
	 * Get the icon name.
	 */
	public String getIconName() {
		if (myDelegate() instanceof IPresentationSupport) {
			return ((IPresentationSupport) myDelegate()).getIconName();
		}
		return null;
	}

	public String getId() {
		String result;
		// The "id" attribute wins; the proxy class attribute is the fallback, and null comes back
		// if neither is set.
		result = getElement().attributeValue("id", null); //$NON-NLS-1$
		if (result == null) {
			result = getElement().attributeValue(getProxyClassAttribute(), null);
		}
		return result;
	}

	public String getLabel() {
		if (myDelegate() instanceof IPresentationSupport) {
			return ((IPresentationSupport) myDelegate()).getLabel();
		}
		return myDelegate().getClass().getName();
	}

	public List<Tag> getTags() {
		return Arrays.asList(TagTools.getTags(myDelegate()));
	}

	/**
	 * Get the tool tip.
	 */
	public String getTip() {
		if (myDelegate() instanceof IPresentationSupport) {
			return ((IPresentationSupport) myDelegate()).getTip();
		}
		// Without presentation support the tip falls back to the description, which in turn falls
		// back to the label.
		return getDescription();
	}

	public Object invoke(String method, IArgs args) throws MethodException {
		return myDelegate().invoke(method, args);
	}

	public boolean isIntegrate() {
		return myDelegate().isIntegrate();
	}

	public IDocument lookupDocument(ILocator locator) {
		return myDelegate().lookupDocument(locator);
	}

	/**
	 * Every call through here realizes the delegate, so only listener registration can happen
	 * without creating it.
	 */
	protected IDocumentType myDelegate() {
		return (IDocumentType) getRealized();
	}

	@Override
	protected Object realize() throws ObjectCreationException {
		IDocumentType delegate = (IDocumentType) super.realize();
		for (Iterator iterator = listeners.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			for (Iterator it = ((List) entry.getValue()).iterator(); it
					.hasNext();) {
				delegate.addNotificationListener((EventType) entry.getKey(),
						(INotificationListener) it.next());
			}
		}
		return delegate;
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		if (basicGetRealized() == null) {
			// Removal before realization drops the given listener from the buffer for the type.
			List list = (List) listeners.get(type);
			if (list != null) {
				list.remove(listener);
			}
		} else {
			myDelegate().removeNotificationListener(type, listener);
		}
	}

	/**
	 * Set the default file extension for this proxy's document.
	 */
	public void setDefaultExtension(String extension) {
		myDelegate().setDefaultExtension(extension);
	}

	/**
	 * Set the default mime type for this proxy's document.
	 */
	public void setDefaultMimeType(String mimeType) {
		myDelegate().setDefaultMimeType(mimeType);
	}

}
