package de.obvara.security.audit;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.security.audit.v2.core.IAuditSignatureProvider;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * The audit log of a service: the records go through view, signed audit log and logger (see the
 * {@link de.obvara.security.audit.v2.table.TableProcessorAuditLog}); the audit log is sealed with
 * timestamps of the configured timestamp device.
 */
public class TableProcessorAuditLog extends de.obvara.security.audit.v2.table.TableProcessorAuditLog<Object> {

	/**
	 * Seals the audit digest with a timestamp over it; validation checks that the timestamp was
	 * made for the digest, is signed by the certificate it holds and that this certificate leads
	 * to a trusted certificate.
	 */
	protected static class TimestampSignatureProvider implements IAuditSignatureProvider {

		private static final String PARAM_TIMESTAMP = "timestamp";

		private final String deviceId;

		public TimestampSignatureProvider(String deviceId) {
			super();
			this.deviceId = deviceId;
		}

		@Override
		public Map<String, Object> sign(IDigest digest) throws AuditException {
			try {
				ITimestampCreator creator = TimestampTools.createTimestampCreator(deviceId);
				if (creator == null) {
					throw new AuditException("no timestamp device " + deviceId);
				}
				ITimestampResponse response = creator.createTimestamp(new PlainTimestampRequest(digest));
				if (response.getTimestamp() == null) {
					throw new AuditException("no timestamp from device " + deviceId);
				}
				Map<String, Object> result = new HashMap<String, Object>();
				result.put(PARAM_TIMESTAMP, Base64.getEncoder().encodeToString(response.getTimestamp().getEncoded()));
				return result;
			} catch (AuditException e) {
				throw e;
			} catch (Exception e) {
				throw new AuditException(e);
			}
		}

		@Override
		public void validate(Map<String, Object> signatureParams, IDigest digest) throws AuditException {
			Object encoded = signatureParams.get(PARAM_TIMESTAMP);
			if (!(encoded instanceof String)) {
				throw new AuditException("timestamp missing");
			}
			try {
				TimeStampToken token = new TimeStampToken(new CMSSignedData(Base64.getDecoder().decode(
						(String) encoded)));
				if (!Arrays.equals(digest.getBytes(), token.getTimeStampInfo().getMessageImprintDigest())) {
					throw new AuditException("timestamp not made for the audit digest");
				}
				X509CertificateHolder signer = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID())
						.iterator().next();
				token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(signer));
				IX509Certificate[] path = ValidationTools.getCertificatePath(
						X509CertificateFactory.get().createCertificate(signer.getEncoded()), false);
				if (StandardCertificateProviderTools.lookupStoredCertificate(TrustedCertificateProvider.get(), path[0]) == null) {
					throw new AuditException("timestamp signer not trusted");
				}
			} catch (AuditException e) {
				throw e;
			} catch (Exception e) {
				throw new AuditException("error decoding timestamp", e);
			}
		}

	}

	private static final String ATTR_TIMESTAMP_DEVICE = "timestampDevice";

	private String timestampDevice;

	public TableProcessorAuditLog() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setTimestampDevice(element.attributeValue(ATTR_TIMESTAMP_DEVICE, null));
	}

	/**
	 * @return The id of the timestamp device sealing the audit log, or null for none.
	 */
	public String getTimestampDevice() {
		return timestampDevice;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		if (timestampDevice != null) {
			element.setAttributeValue(ATTR_TIMESTAMP_DEVICE, timestampDevice);
		}
	}

	/**
	 * Set the timestamp device sealing the audit log; null seals nothing.
	 */
	public void setTimestampDevice(String deviceId) {
		this.timestampDevice = deviceId;
		setSignatureProvider(deviceId == null ? null : new TimestampSignatureProvider(deviceId));
	}

}
