package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchAttributeDeclaration;
import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;
import de.obvara.tools.sax.SAXContextBasedHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Read a batch from the xml that {@link BatchSerializer} writes: the batch element with its
 * declarations, destinations, sources ({@link BatchSourceTemplateHandler}) and actions. An action
 * element is read as an element tree and handed to the factory its "class" attribute names.
 */
public class BatchHandler extends SAXContextBasedHandler {

	private Batch batch;

	private final DeclarationIO declarationIO = new DeclarationIO();

	public BatchHandler() {
		super();
		// Scripts with no language of their own, including attribute value scripts, are
		// JavaScript.
		declarationIO.setDefaultLanguage("JavaScript"); //$NON-NLS-1$
	}

	/**
	 * The batch read; a batch set before parsing is filled.
	 */
	public Batch getBatch() {
		return batch;
	}

	/**
	 * A batch set before parsing is filled by the batch element, and the element's class attribute
	 * is then ignored.
	 */
	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	@Override
	public ISAXElementHandler getDefaultDocumentElement() {
		return new SAXAbstractElementHandler() {
			@Override
			public ISAXElementHandler startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				if (BatchSerializer.ELEMENT_BATCH.equals(qName)) {
					return new BatchElementHandler();
				}
				// Only the batch element is accepted as root; any other element stops parsing.
				throw new SAXException("unexpected root element '" + qName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
	}

	@Override
	protected void markEndLocation(ISAXElementHandler handler) {
	}

	@Override
	protected void markStartLocation(ISAXElementHandler handler) {
	}

	/**
	 * The batch element: its attributes and children; the batch read is unchanged.
	 */
	protected class BatchElementHandler extends SAXAbstractElementHandler {

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Reading fills the batch through its setters and add methods, so it is marked
			// unchanged at the end of the element.
			getBatch().setChanged(false);
		}

		@Override
		public void processAttributes(Attributes attributes) throws SAXException {
			if (batch == null) {
				// Without a class attribute a plain Batch is made. Otherwise the named class needs
				// a no-argument constructor and must be a Batch.
				String classname = attributes.getValue(BatchSerializer.ATTR_CLASS);
				try {
					batch = classname == null ? new Batch()
							: (Batch) Class.forName(classname).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new SAXException("can't create '" + classname + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// Missing attributes give null, which also overwrites any values of a preset batch.
			batch.setPathTemplate(attributes.getValue(BatchSerializer.ATTR_PATH));
			batch.setLogFileTemplate(attributes.getValue(BatchSerializer.ATTR_LOGFILE));
			batch.setLogPrefix(attributes.getValue(BatchSerializer.ATTR_LOGPREFIX));
		}

		@Override
		public ISAXElementHandler startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (BatchSerializer.ELEMENT_DECLARATIONS.equals(qName)) {
				return new DeclarationsHandler();
			}
			if (BatchSerializer.ELEMENT_DESTINATION.equals(qName)) {
				BatchDestinationTemplate destination = new BatchDestinationTemplate();
				destination.setName(attributes.getValue(BatchSerializer.ATTR_NAME));
				destination.setPathTemplate(attributes.getValue(BatchSerializer.ATTR_PATH));
				destination.setLabel(attributes.getValue(BatchSerializer.ATTR_LABEL));
				destination.setIconName(attributes.getValue(BatchSerializer.ATTR_ICON));
				// parseBoolean gives false for a missing value or anything other than "true" (case
				// ignored).
				destination.setCopySource(Boolean.parseBoolean(attributes.getValue(BatchSerializer.ATTR_COPYSOURCE)));
				destination.setDeleteSource(Boolean.parseBoolean(attributes
						.getValue(BatchSerializer.ATTR_DELETESOURCE)));
				getBatch().addDestinationTemplate(destination);
				return null;
			}
			if (BatchSerializer.ELEMENT_SOURCE.equals(qName)) {
				return new BatchSourceTemplateHandler(getBatch());
			}
			// any other element is an action
			return new ElementTreeHandler(ElementFactory.get().createElement(qName)) {
				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					// Runs after the whole action element, children included, has been read. A
					// missing class attribute, an unknown class or a class that is not a factory
					// all end in a SAXException.
					String classname = getElement().attributeValue(BatchSerializer.ATTR_CLASS, null);
					try {
						IBatchActionFactory factory = (IBatchActionFactory) Class.forName(classname)
								.getDeclaredConstructor().newInstance();
						// Actions are added in document order.
						getBatch().addAction(factory.createBatchAction(getElement()));
					} catch (Exception e) {
						throw new SAXException("can't create action of '" + classname + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			};
		}
	}

	/**
	 * The declarations: argument declarations and batch attribute declarations (a script giving
	 * the value).
	 */
	protected class DeclarationsHandler extends SAXAbstractElementHandler {

		@Override
		public ISAXElementHandler startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (BatchSerializer.ELEMENT_ARG.equals(qName)) {
				return new ElementTreeHandler(ElementFactory.get().createElement(qName)) {
					@Override
					public void endElement(String uri, String localName, String qName) throws SAXException {
						try {
							// The argument declaration is deserialized only after its whole
							// element tree has been read.
							getBatch().getDeclarationBlock().addDeclarationElement(
									declarationIO.deserializeArgumentDeclaration(getElement()));
						} catch (Exception e) {
							throw new SAXException(e);
						}
					}
				};
			}
			if (BatchSerializer.ELEMENT_ATTRIBUTE.equals(qName)) {
				// The value is kept as text and also set as the source of a code exit bound to the
				// batch, in the default language. A missing value gives a null source.
				String source = attributes.getValue(BatchSerializer.ATTR_VALUE);
				CodeExit<Object> functor = new CodeExit<>(getBatch());
				functor.setType(declarationIO.getDefaultLanguage());
				functor.setSource(source);
				getBatch().getDeclarationBlock().addDeclarationElement(
						new BatchAttributeDeclaration(attributes.getValue(BatchSerializer.ATTR_NAME), source, functor));
			}
			return null;
		}
	}

	/**
	 * Reads an element with its attributes and child elements into an {@link IElement}.
	 */
	protected static class ElementTreeHandler extends SAXAbstractElementHandler {

		private final IElement element;

		public ElementTreeHandler(IElement element) {
			this.element = element;
		}

		public IElement getElement() {
			return element;
		}

		@Override
		public void processAttributes(Attributes attributes) throws SAXException {
			for (int i = 0; i < attributes.getLength(); i++) {
				// Attributes are stored under their qualified names, as written.
				element.setAttributeValue(attributes.getQName(i), attributes.getValue(i));
			}
		}

		@Override
		public ISAXElementHandler startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each child element becomes a child of this element, to any depth.
			return new ElementTreeHandler(element.newElement(qName));
		}
	}
}
