/*
 * Carries the session key unencrypted inside the open entry, as a map holding type "P" and the
 * Base64 text of the key bytes; createSessionKey reverses this.
 */
package de.obvara.security.audit.v2.core;

import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlainSessionKeyCodec implements IAuditSessionKeyCodec {

	@Override
	public byte[] createSessionKey(Map params) throws AuditException {
		String type = (String) params.get("type");
		// Any other type, including a missing one, is rejected before decoding.
		if (!"P".equals(type)) {
			throw new AuditException("unsupported key type");
		}
		String value = (String) params.get("value");
		try {
			return Base64.decode(value);
		} catch (IOException e) {
			throw new AuditException("key encoding failure", e);
		}
	}

	@Override
	public Map createSessionKeyParams(byte[] value) {
		Map<String, String> keyParams = new HashMap<>();
		keyParams.put("type", "P");
		keyParams.put("value", encode(value));
		return keyParams;
	}

	protected String encode(byte[] value) {
		return new String(Base64.encode(value));
	}

}
