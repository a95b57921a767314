package de.obvara.security.tl.impl;

import jakarta.xml.bind.JAXBElement;

import java.util.List;
import java.util.Optional;

import org.etsi.uri._02231.v2.AdditionalServiceInformationType;
import org.etsi.uri._02231.v2.ExtensionType;
import org.etsi.uri._02231.v2.NonEmptyMultiLangURIType;

/**
 * An {@link Extension} wrapping an {@link AdditionalServiceInformationType}.
 * 
 * 
 */
public class AdditionalServiceInformationExtension extends Extension {

	/**
	 * Find the embedded {@link AdditionalServiceInformationType} object in an
	 * {@link ExtensionType} or return an empty {@link Optional} if there is no
	 * {@link AdditionalServiceInformationType} object inside the
	 * {@link ExtensionType}. If the {@link ExtensionType} has no content,
	 * <code>null</code> is returned.
	 * 
	 * 
	 * @param extensionType
	 * @return
	 */
	public static Optional<AdditionalServiceInformationExtension> create(ExtensionType extensionType) {
		// A null content list yields null rather than an empty Optional, so callers must check for
		// both.
		List<Object> content = extensionType.getContent();
		if (content == null) {
			return null;
		}

		// Only JAXBElement entries whose value is an AdditionalServiceInformationType count, and
		// other content is skipped. If several match, findAny wraps just one, not necessarily the
		// first.
		Optional<AdditionalServiceInformationType> element = content.stream()
				.filter(o -> JAXBElement.class.isInstance(o)).map(o -> JAXBElement.class.cast(o))
				.filter(e -> AdditionalServiceInformationType.class.isInstance(e.getValue()))
				.map(e -> AdditionalServiceInformationType.class.cast(e.getValue())).findAny();
		// Keeps both the outer ExtensionType, which carries the critical flag, and the typed
		// content.
		return element.map(e -> new AdditionalServiceInformationExtension(extensionType, e));
	}

	private AdditionalServiceInformationType impl;

	public AdditionalServiceInformationExtension(ExtensionType extension, AdditionalServiceInformationType impl) {
		super(extension);
		this.impl = impl;
	}

	public AdditionalServiceInformationTypeId getAdditionalServiceInformationTypeId() {
		NonEmptyMultiLangURIType uri = getImpl().getURI();
		// A missing URI maps to Other, just as an unknown URI does.
		if (uri == null) {
			return AdditionalServiceInformationTypeId.Other;
		}
		return AdditionalServiceInformationTypeId.ofUri(uri.getValue());
	}

	public AdditionalServiceInformationType getImpl() {
		return impl;
	}
}
