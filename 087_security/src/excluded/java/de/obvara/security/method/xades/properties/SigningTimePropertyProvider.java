/*
 * Writes the signed XAdES SigningTime element, whose text is the current time, shifted by an
 * optional millisecond offset taken from the crypto context and formatted as an ISO date-time by
 * the XMLDSig marshaller. The value is formatted before the element is created, so an exception
 * during formatting adds nothing to the tree.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.dom.DOMTools;

import java.time.Instant;
import java.util.Date;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SigningTimePropertyProvider extends SignedPropertyProvider {

	public static final String EL_SIGNING_TIME = "SigningTime";

	public SigningTimePropertyProvider() {
		super();
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory fac, XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		// The time comes from DateEnvironment, so tests can substitute the clock.
		Date sigTime = DateEnvironment.get().now();
		// Going through Instant allows the offset to be added with plusMillis; precision stays at
		// milliseconds, because Date holds nothing finer.
		Instant nowInstant = Instant.ofEpochMilli(sigTime.getTime());
		// An optional millisecond offset shifts the recorded time. For example, an offset of -5000
		// records a time 5 seconds before now.
		Long offset = (Long) xmlCryptoContext.get("de.obvara.method.xml.signatureTimeOffset");
		if (offset != null) {
			nowInstant = nowInstant.plusMillis(offset);
		}
		String sigTimeValue = XMLDSigMarshaller.get().marshalIsoDateTime(Date.from(nowInstant));
		Element signingTimeEl = DOMTools.createChild(xmlCryptoContext, parentSupplier.get(),
				"http://uri.etsi.org/01903/v1.3.2#", EL_SIGNING_TIME);
		signingTimeEl.setTextContent(sigTimeValue);
	}

}
