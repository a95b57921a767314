/*
 * Base class for the report builders: each subclass turns its input into one report structure
 * through build(), using static JAXB object factories, one per schema namespace. Static helpers
 * turn seconds and their fractions into an XML duration, a string into a detached DOM element, and
 * a Date into an XML calendar. Each builder keeps the report context given at construction and a
 * validation object context that is created lazily. delegateBuild passes the current validation
 * object context to a nested builder before building it, so a whole tree of builders shares one
 * context.
 */
package de.obvara.security.report.etsi.builder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractBuilder<T> {

	/**
	 * The factory used to create the XML base types.
	 */
	protected static final org.etsi.uri._019102.v1_2.ObjectFactory VR12F = new org.etsi.uri._019102.v1_2.ObjectFactory();

	/**
	 * Factory for the extended report types, used by the certificate content and extension
	 * builders below.
	 */
	protected static final de.obvara.evr.v1_2.ObjectFactory EVR12F = new de.obvara.evr.v1_2.ObjectFactory();

	/**
	 * The factory used to create the XML base types.
	 */
	protected static final org.w3._2000._09.xmldsig.ObjectFactory XmlDSigOF = new org.w3._2000._09.xmldsig.ObjectFactory();

	/**
	 * The factory used to create the XML base types.
	 */
	protected static final org.etsi.uri._01903.v1_3.ObjectFactory XadesOF = new org.etsi.uri._01903.v1_3.ObjectFactory();

	/**
	 * The factory used to create the XML base types.
	 */
	protected static final org.etsi.uri._02231.v2.ObjectFactory TslOF = new org.etsi.uri._02231.v2.ObjectFactory();

	/**
	 * Returns null only when all three parts are null; otherwise it adds them up as decimal
	 * seconds. For example, seconds 2, millis 500 and micros 250 give 2 + 0.5 + 0.00025 = 2.50025.
	 * Each part is read with longValue, so a value outside the long range loses its high-order
	 * bits.
	 */
	public static Duration toDuration(BigInteger seconds, BigInteger millis, BigInteger micros) throws BuilderException {
		if (seconds == null && millis == null && micros == null) {
			return null;
		}
		BigDecimal decSeconds = BigDecimal.ZERO;
		if (seconds != null) {
			decSeconds = decSeconds.add(BigDecimal.valueOf(seconds.longValue()));
		}
		if (millis != null) {
			// Dividing by a power of ten always gives a terminating result, so divide without a
			// MathContext cannot throw here.
			decSeconds = decSeconds.add(BigDecimal.valueOf(millis.longValue()).divide(BigDecimal.valueOf(1000)));
		}
		if (micros != null) {
			decSeconds = decSeconds.add(BigDecimal.valueOf(micros.longValue()).divide(BigDecimal.valueOf(1000000)));
		}
		try {
			// Only the seconds field carries the value; years through minutes are zero and the
			// sign flag is positive.
			return DatatypeFactory.newInstance().newDuration(true, BigInteger.ZERO, BigInteger.ZERO,
					BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, decSeconds);
		} catch (DatatypeConfigurationException e) {
			throw new BuilderException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Wraps the string as the text content of a stringvalue element in a fresh DOM document
	 * created with no namespace, root or doctype. The element is not appended to that document.
	 */
	public static Element toElement(String value) throws BuilderException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BuilderException(e);
		}
		DOMImplementation impl = builder.getDOMImplementation();
		Document doc = impl.createDocument(null, //
				null, //
				null);
		Element element = doc.createElement("stringvalue");
		element.setTextContent(value);
		return element;
	}

	/**
	 * Returns null for a null date. Otherwise it converts through a Calendar in the JVM default
	 * time zone, so the XML value carries that zone's offset.
	 */
	public static XMLGregorianCalendar toXMLGregorianCalender(Date date) throws BuilderException {
		if (date == null) {
			return null;
		}
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		calendar.setTime(date);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			throw new BuilderException(e.getLocalizedMessage(), e);
		}
	}

	private final ValidationReportBuilderContext context;

	/**
	 * Created on first access by getValidationObjectContext, unless a parent builder has already
	 * set it through delegateBuild.
	 */
	private IValidationObjectContext validationObjectContext;

	public AbstractBuilder(ValidationReportBuilderContext context) {
		this.context = context;
	}

	/**
	 * Build the structure.
	 *
	 * @return The structure
	 *
	 * @throws BuilderException
	 */
	public abstract T build() throws BuilderException;

	/**
	 * Helper to build nested structures with a delegate builder sharing this
	 * builder's validation object context.
	 *
	 * @param delegateBuilder
	 * @return The structure built by the delegate
	 * @throws BuilderException
	 */
	protected <U> U delegateBuild(AbstractBuilder<U> delegateBuilder) throws BuilderException {
		// Setting the context before build lets the nested builder read and add to the same
		// validation object state. Without it, the delegate would lazily create its own empty
		// context.
		delegateBuilder.setValidationObjectContext(getValidationObjectContext());
		return delegateBuilder.build();
	}

	public ValidationReportBuilderContext getContext() {
		return context;
	}

	public IValidationObjectContext getValidationObjectContext() {
		// Because of the lazy creation this getter never returns null, and calling the setter with
		// null just makes the next access create a fresh context.
		if (this.validationObjectContext == null) {
			this.validationObjectContext = new ValidationObjectContext();
		}
		return this.validationObjectContext;
	}

	public void setValidationObjectContext(IValidationObjectContext validationObjectContext) {
		this.validationObjectContext = validationObjectContext;
	}
}
