package de.obvara.security.tl.impl;

import java.util.List;
import java.util.stream.Stream;

import org.etsi.uri._02231.v2.ExtensionType;
import org.etsi.uri._02231.v2.ExtensionsListType;

/**
 * Read-only view over a JAXB extension list that exposes typed extension streams.
 */
public class ServiceInformationExtensions {

	private ExtensionsListType impl;

	public ServiceInformationExtensions(ExtensionsListType impl) {
		super();
		this.impl = impl;
	}

	/**
	 * Retrieve the <b>AdditionalServiceInformation</b> entries of this
	 * {@link ExtensionsListType} object. If there is no
	 * <b>AdditionalServiceInformation</b>, an empty stream will be returned.
	 * 
	 * @return an empty stream, or possibly a stream with additional service
	 *         information extension objects, i.e. of type
	 *         {@link AdditionalServiceInformationExtension}
	 */
	public Stream<AdditionalServiceInformationExtension> getAdditionalServiceInformation() {
		// Each extension is tried independently, and entries of another kind are dropped. The
		// mapping is lazy, so the work happens when the stream is consumed.
		List<ExtensionType> extensions = getImpl().getExtension();
		return extensions.stream().map(e -> AdditionalServiceInformationExtension.create(e))
				.filter(e -> e.isPresent()).map(e -> e.get());
	}

	protected ExtensionsListType getImpl() {
		return impl;
	}

	/**
	 * Retrieve the <b>QualificationsExtension</b> entries of this
	 * {@link ExtensionsListType} object. If there are no <b>Qualifications</b>
	 * extensions, an empty stream will be returned.
	 * 
	 * @return an empty stream, or possibly a stream with qualifications
	 *         extension objects, i.e. of type {@link QualificationsExtension}
	 */
	public Stream<QualificationsExtension> getQualifications() {
		List<ExtensionType> extensions = getImpl().getExtension();
		// Each call re-runs the DOM search and unmarshalling for every extension once the stream
		// is consumed. Results are not cached.
		return extensions.stream().map(e -> QualificationsExtension.create(e))
				.filter(e -> e.isPresent()).map(e -> e.get());
	}

}
