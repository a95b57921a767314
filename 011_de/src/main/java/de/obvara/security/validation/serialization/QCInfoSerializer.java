/*
 * Writes an IQCInfo as a JSON object with the limit currency, a module-formatted generation date,
 * the optional iccsn bytes, the limit value and the retention period.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.validation.IQCInfo;

import java.io.IOException;
import java.util.Base64;

/**
 * A serializer for qualified certificate information.
 */
public class QCInfoSerializer extends CommonDtoSerializer<IQCInfo> {

	public QCInfoSerializer(ValidationNodeModule module) {
		super(module, IQCInfo.class);
	}

	@Override
	protected void serializeMembers(IQCInfo value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("limitCurrency", value.getLimitCurrency());
		jgen.writeObjectField("generationDate",
				getModule().formatDateTime(value.getGenerationDate()));
		byte[] iccsn = value.getICCSN();
		// The iccsn bytes are Base64-encoded, and the field is left out when the info has none.
		// Unlike the digest values, this field ignores the module's isAddEncodedValues setting.
		if (iccsn != null) {
			jgen.writeStringField("iccsn", Base64.getEncoder().encodeToString(iccsn));
		}
		jgen.writeNumberField("limitValue", value.getLimitValue());
		jgen.writeNumberField("retentionPeriod", value.getRetentionPeriod());
	}
}
