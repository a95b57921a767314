package de.obvara.cloudsuite.control.workflow;

import de.obvara.cloudsuite.document.DocumentViewer;
import de.obvara.document.model.IDocument;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.ReadOnlyLocator;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A {@link IDocumentHandle} is a simple proxy object to some
 * {@link IDocument}.
 */
public final class DocumentHandle implements IDocumentHandle, IPresentationSupport {

	/**
	 * A {@link ILocator} for a {@link IDocument} proxied by a
	 * {@link IDocumentHandle} - this is a read only locator. The locator is
	 * based on the document's locator but cannot provide write access to
	 * it.
	 */
	public static class DocumentHandleLocator extends ReadOnlyLocator<Object> {

		/**
		 * @param locator
		 *            The proxied {@link ILocator}.
		 */
		public DocumentHandleLocator(ILocator locator) {
			// Every call to getLocator() wraps the document's current locator in a new instance,
			// so two locators for the same document are never the same object.
			super(locator);
		}

		/**
		 * Write, navigation and adapter calls all throw UnsupportedOperationException instead of
		 * reaching the wrapped locator, so callers get read access only.
		 */
		public void delete() throws IOException {
			throw new UnsupportedOperationException();
		}

		public <T> T getAdapter(Class<T> clazz) {
			throw new UnsupportedOperationException();
		}

		public ILocator getChild(String name) {
			throw new UnsupportedOperationException();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			throw new UnsupportedOperationException();
		}

		public ILocator getParent() {
			throw new UnsupportedOperationException();
		}

		public IRandomAccess getRandomAccess() throws IOException {
			throw new UnsupportedOperationException();
		}

		/**
		 * @return The typed name of the proxied {@link ILocator}.
		 */
		@InvocableMethod
		@Override
		public String getTypedName() {
			return super.getTypedName();
		}

		public Writer getWriter() throws IOException {
			throw new UnsupportedOperationException();
		}

		public Writer getWriter(String encoding) throws IOException {
			throw new UnsupportedOperationException();
		}

		/**
		 * Always true, which matches the write operations that throw.
		 */
		public boolean isReadOnly() {
			return true;
		}

		public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
			throw new UnsupportedOperationException();
		}

		public void rename(String newName) throws IOException {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Exports a locator through the current IPCScope so a remote peer gets a handle instead of the
	 * locator itself.
	 */
	public static class IPCObjectFromDocumentHandleLocatorConverter
			implements IConverter<ILocator, IPCHandle> {

		@Override
		public IPCHandle convert(ILocator source) throws ConversionException {
			return IPCScope.get().exportObject(source);
		}

		public Class<ILocator> getSourceType() {
			return ILocator.class;
		}

		public Class<IPCObject> getTargetType() {
			return IPCObject.class;
		}

	}

	/**
	 * Keyed by this class name; it holds the single handle cached on each document.
	 */
	private static final Attribute ATTR_DOCUMENTCONTROL = new Attribute(DocumentHandle.class.getName());

	/**
	 * Get an {@link IDocumentHandle} for a {@link IDocument}. You must use this
	 * to create a {@link IDocumentHandle}
	 * <p>
	 * Each {@link IDocument} has only one {@link IDocumentHandle} and the
	 * {@link IDocumentHandle} will be attached to the {@link IDocument}.
	 * 
	 * @param document
	 *            The document which shall get its handle.
	 * @return An {@link IDocumentHandle} .
	 */
	static public IDocumentHandle createHandle(IDocument<?> document) {
		// The first call creates the handle and stores it on the document, and later calls return
		// that same instance. DocumentsSignatureControl.removeDocument relies on this when it
		// compares handles with ==.
		IDocumentHandle handle = (IDocumentHandle) document.getAttribute(ATTR_DOCUMENTCONTROL);
		if (handle == null) {
			handle = new DocumentHandle(document);
			document.setAttribute(ATTR_DOCUMENTCONTROL, handle);
		}
		return handle;
	}

	private final IDocument<?> document;

	/**
	 * Local attributes live only on the handle: setAttribute and removeAttribute never write to
	 * the document.
	 */
	private AttributeMap attributes = new AttributeMap();

	private DocumentHandle(IDocument<?> document) {
		this.document = document;
	}

	/**
	 * Create an {@link IActivity} to open a properties viewer for the wrapped
	 * {@link IDocument}
	 * 
	 * @throws ObjectCreationException
	 * 
	 */
	public IActivity<?> createPropertiesViewer() throws ObjectCreationException {
		return createPropertiesViewer(null);
	}

	/**
	 * Create an {@link PropertiesViewerActivity} instance to open a
	 * {@link Component} for interactive display of the wrapped
	 * {@link IDocument}' properties. The activity will not be started
	 * automatically, the enter call must be issued by the client.
	 * 
	 * @param parentComponent
	 *            The {@link Component} that shall be the parent of the
	 *            resulting {@link Component}.
	 * @return An activity that displays (when entered) a
	 *         {@link Component} with the {@link IDocument} properties.
	 * 
	 * @throws ObjectCreationException
	 *             If the activity can not be created for this
	 *             {@link IDocument}
	 */
	@Override
	public PropertiesViewerActivity createPropertiesViewer(Object parentComponent)
			throws ObjectCreationException {
		PropertiesViewerActivity result = new PropertiesViewerActivity(getDocument());
		// Any non-Component parent, null included, is ignored, and the activity gets no parent
		// window.
		if (parentComponent instanceof Component) {
			result.setParentWindow((Component) parentComponent);
		}
		return result;
	}

	/**
	 * Create an {@link IActivity} to open an {@link DocumentViewer} for the
	 * wrapped {@link IDocument}
	 * 
	 * @throws ObjectCreationException
	 * 
	 */
	public IActivity<?> createViewer() throws ObjectCreationException {
		return createViewer(null, null);
	}

	/**
	 * Create an {@link ViewerActivity} instance to open a
	 * {@link DocumentViewer} for the wrapped {@link IDocument}.
	 * <p>
	 * The activity will not be started automatically, the enter call must be
	 * issued by the client.
	 * <p>
	 * 
	 * @param parentComponent
	 *            The {@link Component} that shall be the parent of the
	 *            resulting {@link Component}.
	 * @param cancelActivity
	 *            A possible cancel activity. This may be <code>null</code>
	 *            if cancel is not available.
	 * 
	 * @return An activity that displays (when entered) a
	 *         {@link DocumentViewer} with the {@link IDocument} opened.
	 * 
	 * @throws ObjectCreationException
	 *             If the document type is not supported by a viewer.
	 */
	@Override
	public ViewerActivity createViewer(Object parentComponent, IActivity<?> cancelActivity)
			throws ObjectCreationException {
		// Fails early with ObjectCreationException instead of returning an activity that cannot
		// show the document.
		if (DocumentViewer.isDocumentSupported(getDocument())) {
			ViewerActivity result = new ViewerActivity(getDocument(), cancelActivity);
			if (parentComponent instanceof Component) {
				result.setParentWindow((Component) parentComponent);
			}
			return result;
		}
		throw new ObjectCreationException("No viewer for document of type "
				+ getDocument().getType().getId());
	}

	@Override
	public Object getAttribute(Object key) {
		// A local value wins. The document is consulted only when the local value is null, so a
		// local attribute set to null falls back to the document's value.
		Object result = attributes.getAttribute(key);
		if (result == null) {
			result = getDocument().getAttribute(key);
		}
		return result;
	}

	@Override
	public String getDescription() {
		return getLocator().getFullName();
	}

	/**
	 * @return The wrapped {@link IDocument}.
	 */
	private IDocument<?> getDocument() {
		return document;
	}

	@Override
	public String getIconName() {
		// No icon is provided.
		return null;
	}

	@Override
	public String getLabel() {
		return getLocator().getLocalName();
	}

	/**
	 * Create a new, read only {@link ILocator} for this
	 * {@link DocumentHandle}'s {@link IDocument}.
	 * 
	 * @see de.obvara.cloudsuite.control.workflow.DocumentHandle.DocumentHandleLocator
	 */
	@Override
	public ILocator getLocator() {
		ILocator locator = getDocument().getLocator();
		return new DocumentHandleLocator(locator);
	}

	@Override
	public String getTip() {
		return getDescription();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
