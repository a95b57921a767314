package de.obvara.security.app.validation.io;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class that can be used to serialize a validation state to a document
 * or deserialize from one.
 * 
 */

public class ValidationStateSerializer {

	/**
	 * Declared but never written to by the methods shown here.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(ValidationStateSerializer.class);

	/**
	 * Read a validation state from a locator
	 * 
	 * @param locator
	 * @return A {@link IValidationState} deserialized from document provided by
	 *         <code>locator</code>.
	 * @throws JAXBException
	 * @throws IOException
	 * @throws EvaluationException
	 */
	public IValidationState deserialize(ILocator locator)
			throws JAXBException, IOException, EvaluationException {
		// The context path lists Java packages separated by colons; only the standard validation
		// package is bound, so deserialized roots must come from it.
		StringBuilder packages = new StringBuilder();
		packages.append("de.obvara.security.standard.validation:");
		JAXBContext jaxbContext = JAXBContext.newInstance(packages.toString());
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// The stream is taken before the try, so a failure in getInputStream leaves nothing to
		// close.
		InputStream is = locator.getInputStream();
		try {
			// parse without DTDs and external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// Both properties are set before the reader is created; a reader built earlier would
			// not see them.
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			inputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
					Boolean.FALSE);
			// The cast fails with ClassCastException if the document root maps to a type that is
			// not an IValidationState.
			return (IValidationState) unmarshaller
					.unmarshal(inputFactory.createXMLStreamReader(is));
		}
		catch (XMLStreamException e) {
			// Wrapped so callers only deal with the declared JAXBException for malformed XML.
			throw new JAXBException(e);
		}
		finally {
			// Closed in every case, including after a successful unmarshal or a cast failure.
			StreamTools.close(is);
		}
	}

	/**
	 * Save a validation state to a locator
	 * 
	 * @param state
	 * @return A {@link ILocator} containing the serialized
	 *         {@link IValidationState}
	 * @throws JAXBException
	 * @throws IOException
	 * @throws EvaluationException
	 */
	public ILocator serialize(IValidationState state)
			throws JAXBException, IOException, EvaluationException {
		StringBuilder packages = new StringBuilder();
		packages.append("de.obvara.security.standard.validation:");
		// A new context is built on every call; it is not cached between calls.
		JAXBContext jaxbContext = JAXBContext.newInstance(packages.toString());
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// The result is held in memory under the name "state.xml"; nothing is written to disk
		// here.
		ILocator locator = new ByteArrayLocator(null, "state.xml");
		OutputStream os = locator.getOutputStream();
		try {
			marshaller.marshal(state, os);
		}
		finally {
			// The stream is closed before the locator is returned, so readers see the complete
			// document.
			StreamTools.close(os);
		}
		return locator;
	}
}
