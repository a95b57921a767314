/*
 * Writes a Batch as a stream of SAX events: one batch element carrying the class, path, logfile
 * and logprefix attributes, whose children are a declarations element, then one destination
 * element per destination template, one source element per source template, and last one element
 * per action. The public entry point casts its argument to Batch, so any other object fails with a
 * ClassCastException before anything is written. Each action is first turned into an IElement tree
 * by the action's own factory, and that tree is written recursively. Declarations become arg
 * elements, built through the shared DeclarationIO, or attribute elements.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchAttributeDeclaration;
import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Serialize a batch to xml.
 */
public class BatchSerializer extends XMLSerializer {
	static public final String ATTR_ATTACHMENTS = "attachments";

	static public final String ATTR_CLASS = "class";

	static public final String ATTR_COPYSOURCE = "copysource";

	static public final String ATTR_DELETESOURCE = "deletesource";

	static public final String ATTR_ICON = "icon";

	static public final String ATTR_LABEL = "label";

	static public final String ATTR_LOGFILE = "logfile";

	static public final String ATTR_LOGLEVEL = "loglevel";

	static public final String ATTR_LOGPREFIX = "logprefix";

	static public final String ATTR_NAME = "name";

	static public final String ATTR_PATH = "path";

	static public final String ATTR_RECURSIVE = "recursive";

	static public final String ATTR_REGEX_FILTER = "regexFilter";

	static public final String ATTR_VALUE = "value";

	static public final String ELEMENT_ARG = "arg";

	static public final String ELEMENT_ATTRIBUTE = "attribute";

	static public final String ELEMENT_BATCH = "batch";

	static public final String ELEMENT_DECLARATIONS = "declarations";

	static public final String ELEMENT_DESTINATION = "destination";

	static public final String ELEMENT_SOURCE = "source";

	/**
	 * Shared by all declaration writes of this instance; both constructors set its default
	 * language to JavaScript before any arg element can be produced.
	 */
	private DeclarationIO declarationIO = new DeclarationIO();

	public BatchSerializer(SerializationContext context, boolean prologue) {
		super(context, prologue);
		declarationIO.setDefaultLanguage("JavaScript");
	}

	public BatchSerializer(SerializationContext context) {
		super(context);
		declarationIO.setDefaultLanguage("JavaScript");
	}

	protected void serialize(Batch batch, ContentHandler handler)
			throws SAXException, IOException {
		AttributesImpl element = new AttributesImpl();
		// Records the runtime class name, so a subclass of Batch is written under its own name
		// rather than as Batch.
		addAttribute(element, ATTR_CLASS, batch.getClass().getName());
		addAttribute(element, ATTR_PATH, batch.getPathTemplate());
		addAttribute(element, ATTR_LOGFILE, batch.getLogFileTemplate());
		addAttribute(element, ATTR_LOGPREFIX, batch.getLogPrefix());

		doStartElement(handler, ELEMENT_BATCH, element);
		{
			// Child order is fixed: declarations, destinations, sources, actions. A block with no
			// elements still yields an empty declarations element.
			serializeDeclarationBlock(batch.getDeclarationBlock(), handler);
			for (Iterator iter = batch.getDestinationTemplates().iterator(); iter
					.hasNext();) {
				BatchDestinationTemplate template = (BatchDestinationTemplate) iter
						.next();
				serialize(template, handler);
			}
			for (Iterator iter = batch.getSourceTemplates().iterator(); iter
					.hasNext();) {
				BatchSourceTemplate template = (BatchSourceTemplate) iter
						.next();
				serialize(template, handler);
			}
			for (Iterator iter = batch.getActions().iterator(); iter.hasNext();) {
				IBatchAction action = (IBatchAction) iter.next();
				serialize(action, handler);
			}
		}
		doEndElement(handler, ELEMENT_BATCH);
	}

	protected void serialize(BatchDestinationTemplate destination,
			ContentHandler handler) throws SAXException, IOException {
		AttributesImpl element = new AttributesImpl();
		addAttribute(element, ATTR_NAME, destination.getName());
		addAttribute(element, ATTR_PATH, destination.getPathTemplate());
		addAttribute(element, ATTR_LABEL, destination.getLabel());
		addAttribute(element, ATTR_ICON, destination.getIconName());
		// Booleans are written as the literal strings "true" or "false" through String.valueOf.
		addAttribute(element, ATTR_COPYSOURCE, String.valueOf(destination
				.isCopySource()));
		addAttribute(element, ATTR_DELETESOURCE, String.valueOf(destination
				.isDeleteSource()));
		// Destinations carry everything in attributes, so the element is opened and closed with no
		// content.
		doStartElement(handler, ELEMENT_DESTINATION, element);
		doEndElement(handler, ELEMENT_DESTINATION);
	}

	protected void serialize(BatchSourceTemplate source, ContentHandler handler)
			throws SAXException, IOException {
		AttributesImpl element = new AttributesImpl();
		// BatchSourceTemplateHandler passes this name to Class.forName to rebuild the same
		// subclass, and falls back to BatchFileSourceTemplate when the attribute is missing.
		addAttribute(element, ATTR_CLASS, source.getClass().getName());
		// The parameter is already a BatchSourceTemplate, and a null source fails at the line
		// above, so the attachments attribute is written for every source.
		if (source instanceof BatchSourceTemplate) {
			BatchSourceTemplate batchTemplate = source;
			addAttribute(element, ATTR_ATTACHMENTS, batchTemplate
					.getAttachmentsTemplate());
		}
		if (source instanceof BatchFileSourceTemplate) {
			BatchFileSourceTemplate fileTemplate = (BatchFileSourceTemplate) source;
			addAttribute(element, ATTR_PATH, fileTemplate.getPathTemplate());
			// Only a non-null filter is written; setRegexFilter turns blank strings into null, so
			// a blank filter leaves no attribute and reads back as null.
			if (fileTemplate.getRegexFilter() != null) {
				addAttribute(element, ATTR_REGEX_FILTER, fileTemplate
						.getRegexFilter());
			}
			// Recursive is always written explicitly, so the reader's default of true for a
			// missing attribute never applies to output from this class.
			addAttribute(element, ATTR_RECURSIVE, String.valueOf(fileTemplate
					.isRecursive()));
		}
		doStartElement(handler, ELEMENT_SOURCE, element);
		doEndElement(handler, ELEMENT_SOURCE);
	}

	protected void serialize(IBatchAction action, ContentHandler handler)
			throws SAXException, IOException {
		IElement actionElement;
		try {
			// The factory's BatchException is wrapped in a SAXException so it can pass through
			// this method's SAX-style signature.
			actionElement = action.getFactory().createElement(action);
		} catch (BatchException e) {
			throw new SAXException(e);
		}
		serialize(actionElement, handler);
	}

	/**
	 * Writes an element depth-first: its attributes in attributeNames order, taking each value
	 * from attributeTemplate, then each child in iterator order, then the closing tag under the
	 * same name.
	 */
	protected void serialize(IElement element, ContentHandler handler)
			throws SAXException, IOException {
		AttributesImpl attributes = new AttributesImpl();
		for (Iterator iter = element.attributeNames(); iter.hasNext();) {
			String name = (String) iter.next();
			addAttribute(attributes, name, element.attributeTemplate(name));
		}
		doStartElement(handler, element.getName(), attributes);
		for (Iterator iter = element.elementIterator(); iter.hasNext();) {
			IElement child = (IElement) iter.next();
			serialize(child, handler);
		}
		doEndElement(handler, element.getName());
	}

	@Override
	public void serialize(Object object, ContentHandler handler)
			throws SAXException, IOException {
		// The cast is the only type check; a non-Batch argument throws ClassCastException.
		serialize((Batch) object, handler);
	}

	protected void serializeDeclarationBlock(IDeclarationBlock block,
			ContentHandler handler) throws SAXException, IOException {
		doStartElement(handler, ELEMENT_DECLARATIONS, new AttributesImpl());
		{
			IDeclarationElement[] elements = block.getDeclarationElements();
			serializeDeclarationElements(elements, handler);
		}
		doEndElement(handler, ELEMENT_DECLARATIONS);
	}

	protected void serializeDeclarationElement(IDeclarationElement element,
			ContentHandler handler) throws SAXException, IOException {
		// An argument declaration is built as a separate arg IElement filled by DeclarationIO and
		// then written whole through ElementTools, not through addAttribute.
		if (element instanceof ArgumentDeclaration) {
			IElement argElement = ElementFactory.get().createElement(
					ELEMENT_ARG);
			declarationIO.serializeArgumentDeclaration(
					(ArgumentDeclaration) element, argElement, false);
			ElementTools.write(handler, argElement);
			return;
		}
		// The value attribute holds the declaration's source text, not a computed result. Elements
		// of any other declaration type fall through both checks and are skipped without output.
		if (element instanceof BatchAttributeDeclaration) {
			BatchAttributeDeclaration declaration = (BatchAttributeDeclaration) element;
			AttributesImpl attributes = new AttributesImpl();
			addAttribute(attributes, ATTR_NAME, declaration.getName());
			addAttribute(attributes, ATTR_VALUE, declaration.getSource());
			doStartElement(handler, ELEMENT_ATTRIBUTE, attributes);
			doEndElement(handler, ELEMENT_ATTRIBUTE);
			return;
		}
	}

	protected void serializeDeclarationElements(IDeclarationElement[] elements,
			ContentHandler handler) throws SAXException, IOException {
		// Keeps the block's array order, so declarations are written in the order the block
		// returns them.
		for (int i = 0; i < elements.length; i++) {
			serializeDeclarationElement(elements[i], handler);
		}
	}

}
