/*
 * Turns a trusted-list extension entry into a typed qualifications wrapper, then maps its
 * qualifier URIs to QualifierId values. create finds a DOM element in the extension content whose
 * node name contains "Qualifications", unmarshals it through JAXB and stores the result.
 * getQualifiers reads only from that stored object.
 */
package de.obvara.security.tl.impl;

import de.obvara.tools.jaxb.JAXBTools;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Unmarshaller;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.etsi.uri._02231.v2.ExtensionType;
import org.etsi.uri._02231.v2.sie.QualificationElementType;
import org.etsi.uri._02231.v2.sie.QualificationsType;
import org.etsi.uri._02231.v2.sie.QualifierType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * @see QualificationsType
 * 
 * 
 */
public class QualificationsExtension extends Extension {

	private static final Logger Log = LoggerFactory.getLogger(QualificationsExtension.class);

	/**
	 * Get a possible {@link QualificationsType} from a {@link ExtensionType}
	 * 
	 * @param extensionType
	 * @return
	 */
	public static Optional<QualificationsExtension> create(ExtensionType extensionType) {
		List<Object> content = extensionType.getContent();
		// A null content list yields null rather than an empty Optional.
		if (content == null) {
			return null;
		}
		Stream<Element> elements = content.stream().filter(o -> Element.class.isInstance(o))
				.map(o -> Element.class.cast(o)).filter(el -> {
					// This is a substring test on the node name, so a prefixed name such as
					// ns:Qualifications also matches, and only the first match is used.
					return el.getNodeName().indexOf("Qualifications") > -1;
				});

		Optional<Element> element = elements.findFirst();
		if (!element.isPresent()) {
			return Optional.empty();
		}
		// Any failure while getting the unmarshaller or unmarshalling is logged at warn level and
		// turned into an empty Optional instead of being thrown.
		try {
			Unmarshaller unmarshaller = JAXBTools.getUnmarshaller(QualificationsType.class);
			JAXBElement<QualificationsType> jaxbElement = unmarshaller.unmarshal(element.get(),
					QualificationsType.class);

			return Optional.of(new QualificationsExtension(extensionType, jaxbElement.getValue()));

		} catch (Exception e) {
			Log.warn(e.getMessage(), e);

			return Optional.empty();
		}
	}

	private QualificationsType impl;

	public QualificationsExtension(ExtensionType extension, QualificationsType impl) {
		super(extension);
		this.impl = impl;
	}

	public QualificationsType getImpl() {
		return impl;
	}

	/**
	 * 
	 * Collect the {@link QualifierType#getUri()} of the
	 * {@link QualificationElementType#getQualifiers()} of the
	 * {@link QualificationsType}
	 * 
	 * @return
	 */
	public List<QualifierId> getQualifiers() {
		List<QualificationElementType> qualificationElements = getImpl().getQualificationElement();
		// Flattens the qualifiers of every qualification element, keeping their order. A URI with
		// no enum match becomes QualifierId.Other, so the list can hold duplicates and several
		// Other entries.
		return qualificationElements.stream().flatMap(e -> e.getQualifiers().getQualifier().stream())
				.map(q -> QualifierId.ofUri(q.getUri())).collect(Collectors.toList());
	}

}
