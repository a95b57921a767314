/*
 * Adds a XAdES SignatureTimeStamp unsigned property that timestamps the signature's value. marshal
 * finds the Signature element under the sign context's parent, canonicalizes its SignatureValue
 * with the configured C14N algorithm, and hashes the result with the hash algorithm stored in the
 * context. The digest goes to the timestamp creator as a request. The returned token is stored as
 * encapsulated data, together with the same canonicalization method, and marshalled under the
 * supplied parent. When there is no creator, no Signature element, or no SignatureValue element,
 * nothing is written. The signature must already be in the DOM when this runs.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.dom.DOMTools;

import java.io.InputStream;
import java.util.function.Supplier;

import javax.xml.bind.JAXBElement;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.apache.jcp.xml.dsig.internal.dom.DOMSubTreeData;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.ObjectFactory;
import org.etsi.uri._01903.v1_3.XAdESTimeStampType;
import org.w3._2000._09.xmldsig.CanonicalizationMethodType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates XAdES-T (Timestamp).
 */
public class SignatureTimeStampPropertyProvider extends UnsignedPropertyProvider {

	public static final String EL_SIGNATURE_TIME_STAMP = "SignatureTimeStamp";

	/**
	 * Local names searched in the XMLDSig namespace to reach the value that is timestamped.
	 */
	public static final String EL_SIGNATURE_VALUE = "SignatureValue";

	public static final String EL_SIGNATURE = "Signature";

	/**
	 * When null, marshal writes nothing; set it through the constructor or the setter.
	 */
	private ITimestampCreator timestampCreator;

	/**
	 * Defaults to the Canonical XML 1.0 URI; the same value is used for the transform and recorded
	 * in the output, so a verifier can repeat the step.
	 */
	private String c14nAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	public SignatureTimeStampPropertyProvider() {
		super();
	}

	public SignatureTimeStampPropertyProvider(ITimestampCreator timestampCreator) {
		super();
		this.timestampCreator = timestampCreator;
	}

	/**
	 * The value to be used as C14n algorithm when preparing the XML data to timestamp.
	 */
	public String getC14nAlgorithm() {
		return c14nAlgorithm;
	}

	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory factory, XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		// Without a creator the property is skipped silently rather than failing.
		if (getTimestampCreator() == null) {
			return;
		}
		// The caller must put the hash algorithm into the context under this key before marshal;
		// this check sits outside the try, so its exception is not wrapped as a MarshalException.
		DigestAlgorithm hashAlgorithm = (DigestAlgorithm) xmlCryptoContext.get("de.obvara.method.xml.hashAlgorithm");
		if (hashAlgorithm == null) {
			throw new IllegalArgumentException("'hashAlgorithm' is required");
		}
		// Only a DOMSignContext exposes the parent node searched for the Signature.
		if (!(xmlCryptoContext instanceof DOMSignContext)) {
			throw new IllegalStateException("DOMSignContext required");
		}
		DOMSignContext domSignCtx = (DOMSignContext) xmlCryptoContext;
		Element signature = DOMTools.getLastElementByTagNameNS(domSignCtx.getParent(),
				XMLSignature.XMLNS, EL_SIGNATURE);
		// A missing Signature or SignatureValue is not an error; no timestamp is added.
		if (signature == null) {
			return;
		}
		Element signatureValue = DOMTools.getFirstElementByTagNameNS(signature, XMLSignature.XMLNS,
				EL_SIGNATURE_VALUE);
		if (signatureValue == null) {
			return;
		}
		try {
			DOMSubTreeData data = new DOMSubTreeData(signatureValue, false);
			Transform canonicalization = factory.newCanonicalizationMethod(getC14nAlgorithm(),
					(C14NMethodParameterSpec) null);
			// The cast expects the canonicalization to yield an octet stream; any other result
			// raises a ClassCastException, which becomes a MarshalException below.
			OctetStreamData result = (OctetStreamData) canonicalization
					.transform(data, xmlCryptoContext);
			InputStream is = result.getOctetStream();
			// The request digest uses the same algorithm name that the context holds for the
			// signature.
			IDigester digester = DigestTools.createDigester(hashAlgorithm.getName());
			digester.digestUpdate(is);
			IDigest digest = digester.digestFinal();
			PlainTimestampRequest timestampRequest = new PlainTimestampRequest(digest);

			ITimestampResponse timestampResponse = getTimestampCreator().createTimestamp(timestampRequest);
			CanonicalizationMethodType canonicalizationMethodType = new CanonicalizationMethodType();
			canonicalizationMethodType.setAlgorithm(getC14nAlgorithm());
			XAdESTimeStampType timeStamp = new XAdESTimeStampType();
			timeStamp.setCanonicalizationMethod(canonicalizationMethodType);
			EncapsulatedPKIDataType encapsulatedPKIDataType = new EncapsulatedPKIDataType();
			// The encoded token is stored as an encapsulated timestamp, not as an XML timestamp.
			encapsulatedPKIDataType.setValue(timestampResponse.getTimestamp().getEncoded());
			timeStamp.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedPKIDataType);
			JAXBElement<XAdESTimeStampType> jaxbElement = new ObjectFactory().createSignatureTimeStamp(timeStamp);
			XAdESMarshaller.get().marshal(xmlCryptoContext, parentSupplier.get(), jaxbElement);
			return;
		} catch (MarshalException e) {
			throw e;
		} catch (Exception e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * The value to be used as C14n algorithm when preparing the XML data to timestamp.
	 * 
	 * @param c14nAlgorithm
	 */
	public void setC14nAlgorithm(String c14nAlgorithm) {
		this.c14nAlgorithm = c14nAlgorithm;
	}


	public void setTimestampCreator(ITimestampCreator timestampCreator) {
		this.timestampCreator = timestampCreator;
	}
}
