package de.obvara.security.audit.v2.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.digest.IDigest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The signed audit log: entries chained by digest and sealed by HMAC, signed from time to time.
 */
class AuditV2ProtocolTest {

	/** Signs the chained digest with an RSA key. */
	static class RsaSignatureProvider implements IAuditSignatureProvider {

		/**
		 * A new key pair per instance, so only the instance that signed can validate; the test
		 * keeps one provider on the audit for both.
		 */
		private final KeyPair keyPair;

		RsaSignatureProvider() throws Exception {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
		}

		@Override
		public Map<String, Object> sign(IDigest digest) throws AuditException {
			try {
				Signature signature = Signature.getInstance("SHA256withRSA");
				signature.initSign(keyPair.getPrivate());
				signature.update(digest.getBytes());
				Map<String, Object> result = new HashMap<>();
				// validate reads the signature back under this same key.
				result.put("sig", Base64.getEncoder().encodeToString(signature.sign()));
				return result;
			} catch (Exception e) {
				throw new AuditException(e);
			}
		}

		@Override
		public void validate(Map<String, Object> signatureParams, IDigest digest) throws AuditException {
			try {
				Signature signature = Signature.getInstance("SHA256withRSA");
				signature.initVerify(keyPair.getPublic());
				signature.update(digest.getBytes());
				if (!signature.verify(Base64.getDecoder().decode((String) signatureParams.get("sig")))) {
					throw new AuditException("signature invalid");
				}
			} catch (AuditException e) {
				throw e;
			} catch (Exception e) {
				throw new AuditException(e);
			}
		}
	}

	private static void validateAll(Audit audit, List<IAuditEntry> entries) throws AuditException {
		AuditValidator validator = new AuditValidator(audit);
		for (IAuditEntry entry : entries) {
			validator.accept(entry);
		}
	}

	private List<IAuditEntry> writeLog(Audit audit) throws AuditException {
		List<IAuditEntry> entries = new ArrayList<>();
		IAuditSession session = audit.createSession();
		session.onEntry(entries::add);
		session.open();
		session.log("{\"tx\":\"signature\",\"sub\":\"alice\"}");
		session.log("{\"tx\":\"signature\",\"sub\":\"bob\"}");
		session.sign();
		session.log("{\"tx\":\"decrypt\",\"sub\":\"carol\"}");
		session.close();
		return entries;
	}

	@Test
	void writtenLogValidatesAndAChangedEntryIsDetected() throws Exception {
		Audit audit = Audit.createNew();
		audit.setSignatureProvider(new RsaSignatureProvider());
		List<IAuditEntry> entries = writeLog(audit);
		// One command letter per entry: the six session calls give six entries.
		assertEquals("ODDSDC", entries.stream().map(e -> String.valueOf(e.getAuditCommand()))
				.reduce("", String::concat));

		validateAll(audit, entries);

		// Index 2 is the second logged message. Changing it after the log is written must make
		// validation of the whole log fail.
		AuditEntry changed = (AuditEntry) entries.get(2);
		changed.setAuditMessage("{\"tx\":\"signature\",\"sub\":\"mallory\"}");
		assertThrows(AuditException.class, () -> validateAll(audit, entries));
	}

}
