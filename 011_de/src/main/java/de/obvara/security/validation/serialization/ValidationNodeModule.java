package de.obvara.security.validation.serialization;

import de.obvara.security.validation.node.CommonStateNode;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * The Jackson module writing validation results: the state nodes and the data transfer objects of
 * a validation as JSON. Dates are written as ISO-8601 in UTC; encoded values (digests,
 * certificates) are added.
 */
public class ValidationNodeModule extends SimpleModule {

	private static final long serialVersionUID = 1L;

	/**
	 * ISO_OFFSET_DATE_TIME cannot format an Instant without a zone; fixing it to UTC makes the
	 * offset print as "Z".
	 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME
			.withZone(ZoneOffset.UTC);

	/**
	 * Constant true, so isAddEncodedValues always returns true.
	 */
	private final boolean addEncodedValues = true;

	public ValidationNodeModule() {
		super(ValidationNodeModule.class.getName());
		addSerializer(new AlgorithmSpecSerializer(this));
		addSerializer(new DtoAttributeSerializer(this));
		addSerializer(new DtoCertificateSerializer(this));
		addSerializer(new DtoDigestSerializer(this));
		addSerializer(new DtoDocumentSerializer(this));
		addSerializer(new DtoExtensionSerializer(this));
		addSerializer(new OriginSerializer(this));
		addSerializer(new QCInfoSerializer(this));
		addSerializer(new SNAdESLTVSerializer(this));
		addSerializer(new SNAttributeCertificateSerializer(this));
		addSerializer(new SNCertificatePathSerializer(this));
		addSerializer(new SNCRLRequestSerializer(this));
		addSerializer(new SNCRLSerializer(this));
		addSerializer(new SNDefaultSerializer(this));
		addSerializer(new SNDigestSerializer(this));
		addSerializer(new SNDocumentSerializer(this));
		addSerializer(new SNKeyCertificateSerializer(this));
		// the other nodes: the common members and their child nodes
		addSerializer(new CommonStateNodeSerializer<CommonStateNode>(this, CommonStateNode.class) {
			@Override
			protected void serializeMembers(CommonStateNode value, JsonGenerator jgen) throws IOException {
				super.serializeMembers(value, jgen);
				jgen.writeObjectField("children", value.getChildren());
			}
		});
	}

	/**
	 * @return The date as ISO-8601 text in UTC, or null for null.
	 */
	public String formatDateTime(Date date) {
		// A null date passes through as null instead of failing.
		return date == null ? null : DATE_TIME_FORMATTER.format(date.toInstant());
	}

	/**
	 * @return true if encoded values (digests, certificates) are written.
	 */
	public boolean isAddEncodedValues() {
		return addEncodedValues;
	}

}
