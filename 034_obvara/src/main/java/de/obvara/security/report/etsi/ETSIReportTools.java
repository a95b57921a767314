/*
 * Reads and writes both plain and extended validation reports as XML through JAXB. All four parse
 * and serialize methods share one JAXBContext, built on first use, that covers both report
 * packages. Parsing feeds the locator's input stream through a SAX parser that refuses any
 * DOCTYPE, then unwraps the root JAXBElement. Serializing wraps the report in a JAXBElement named
 * for its type and writes formatted UTF-8 through the locator's writer. A helper turns a
 * validation object list into a provider that resolves objects by id.
 */
package de.obvara.security.report.etsi;

import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.security.report.etsi.view.IValidationObjectProvider;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationReportType;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ETSIReportTools {

	public static String NS_ValidationReport_1_2 = "http://uri.etsi.org/19102/v1.2.1#"; //$NON-NLS-1$
	/**
	 * Same namespace as the one declared on the extended report package, so the written root
	 * element matches that schema.
	 */
	public static String NS_ExtendedValidationReport_1_2 = "http://www.obvara.de/schema/evr/v1.2.1#"; //$NON-NLS-1$

	/**
	 * Null until getJaxbContext first runs, then reused by every later call.
	 */
	private static JAXBContext jaxbContext;

	/**
	 * Shared by both serializeReport overloads, which differ only in the root QName they pass in.
	 */
	protected static void basicSerializeReport(Object report, QName qName,
			ILocator locator) throws IOException {
		try {
			String encoding = "UTF-8";
			Marshaller jaxbMarshaller = getJaxbContext().createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
			// The caller's QName, not the report class, supplies the root element name and
			// namespace.
			JAXBElement<?> root = new JAXBElement(qName, report.getClass(),
					report);
			// The writer is closed even when marshalling throws.
			try (Writer writer = locator.getWriter(encoding);) {
				jaxbMarshaller.marshal(root, writer);
			}

		} catch (JAXBException e) {
			// JAXB failures are rethrown as IOException, so callers handle a single exception
			// type.
			throw new IOException(e);
		}
	}

	/**
	 * Create a provider that looks up validation objects by id in the given
	 * list.
	 *
	 * @param validationObjectList
	 * @return the provider, answering null if the list is null or holds no
	 *         matching object
	 */
	protected static IValidationObjectProvider createValidationObjectProvider(
			ValidationObjectListType validationObjectList) {
		// Each lookup scans the list in order, so with duplicate ids the earlier entry wins.
		return id -> {
			if (validationObjectList == null) {
				return null;
			}
			return validationObjectList.getValidationObject().stream()
				.filter(vo -> id.equals(vo.getId()))
				.findFirst()
				.orElse(null);
		};
	}

	/**
	 * Wrap the stream in a source whose parser rejects DTDs and thereby
	 * external entities.
	 */
	private static SAXSource createSecureSource(InputStream is)
			throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness lets JAXB match the qualified element names of both schemas.
			factory.setNamespaceAware(true);
			// A document with a DOCTYPE then fails during unmarshal and reaches the caller as an
			// IOException.
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			return new SAXSource(reader, new InputSource(is));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build the context only once.
	 */
	private static synchronized JAXBContext getJaxbContext()
			throws JAXBException {
		if (jaxbContext == null) {
			// the context path lists the packages of both report schemas,
			// separated by ':'
			String contextPath = Stream.of(
					ValidationReportType.class,
					ExtendedValidationReportType.class)
				.map(c -> c.getPackage().getName())
				.collect(Collectors.joining(":"));

			// With the two imported packages the path is
			// "org.etsi.uri._019102.v1_2:de.obvara.evr.v1_2".
			jaxbContext = JAXBContext.newInstance(contextPath);
		}
		return jaxbContext;
	}

	@SuppressWarnings("unchecked")
	public static ExtendedValidationReportType parseExtendedReport(
			ILocator locator) throws IOException {
		try {
			Unmarshaller jaxbUnmarshaller = getJaxbContext().createUnmarshaller();
			InputStream is = null;
			try {
				is = locator.getInputStream();
				// If the root is a plain ValidationReport, returning getValue throws
				// ClassCastException instead of IOException.
				JAXBElement<ExtendedValidationReportType> element = (JAXBElement<ExtendedValidationReportType>) jaxbUnmarshaller.unmarshal(createSecureSource(is));
				return element.getValue();
			} finally {
				// The stream is closed here, not by the parser, whether unmarshalling succeeds or
				// fails.
				StreamTools.close(is);
			}
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static ValidationReportType parseReport(ILocator locator) throws IOException {
		try {
			Unmarshaller jaxbUnmarshaller = getJaxbContext().createUnmarshaller();
			InputStream is = null;
			try {
				is = locator.getInputStream();
				// Same flow as parseExtendedReport, expecting a ValidationReport root instead.
				JAXBElement<ValidationReportType> element = (JAXBElement<ValidationReportType>) jaxbUnmarshaller.unmarshal(createSecureSource(is));
				return element.getValue();
			} finally {
				StreamTools.close(is);
			}
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	public static void serializeReport(ExtendedValidationReportType report,
			ILocator locator) throws IOException {
		// The overload is picked by the report's static type.
		QName qName = new QName(NS_ExtendedValidationReport_1_2,
				"ExtendedValidationReport");
		basicSerializeReport(report, qName, locator);
	}

	public static void serializeReport(ValidationReportType report,
			ILocator locator) throws IOException {
		QName qName = new QName(NS_ValidationReport_1_2, "ValidationReport");
		basicSerializeReport(report, qName, locator);
	}

	/**
	 * Only static members are meant to be used, so no instances are created.
	 */
	private ETSIReportTools() {
	}

}
