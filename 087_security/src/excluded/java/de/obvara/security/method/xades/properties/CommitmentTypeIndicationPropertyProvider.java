/*
 * Writes one CommitmentTypeIndication element per configured indication. Each holds a
 * CommitmentTypeId, filled by XAdESMarshaller.marshalObjectIdentifierType from the indication's
 * OID, followed by an empty AllSignedDataObjects element. The indication list comes from the
 * constructor, and marshal iterates over a copy of it.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.tools.dom.DOMTools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CommitmentTypeIndicationPropertyProvider extends SignedPropertyProvider {

	protected Element createCommitmentTypeIndicationElement(XMLCryptoContext context,
			Supplier<Node> parent, ICommitmentTypeIndication indication) {
		// parent.get() is called once per indication, so each element goes under whatever node the
		// supplier returns at that moment.
		Element commitmentTypeIndicationElement = DOMTools.createChild(context, parent.get(),
				"http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeIndication");
		Element commitmentTypeIdElement = DOMTools.createChild(context, commitmentTypeIndicationElement,
				"http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeId");
		XAdESMarshaller.get().marshalObjectIdentifierType(context, commitmentTypeIdElement,
				indication.getOID());

		DOMTools.createChild(context, commitmentTypeIndicationElement, "http://uri.etsi.org/01903/v1.3.2#",
				"AllSignedDataObjects");

		if (!indication.getQualifiers().isEmpty()) {
			for (IQualifier qualifier : (List<IQualifier>) (List) indication.getQualifiers()) {
				// TODO: qualifier
			}
		}
		return commitmentTypeIndicationElement;
	}

	/**
	 * Held by reference as given; with the no-argument constructor it remains null, and copying a
	 * null list in getCommitmentTypeIndications throws NullPointerException.
	 */
	private List<ICommitmentTypeIndication> commitmentTypeIndications;

	public CommitmentTypeIndicationPropertyProvider() {
		super();
	}

	public CommitmentTypeIndicationPropertyProvider(
			List<ICommitmentTypeIndication> commitmentTypeIndications) {
		super();
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

	public List<ICommitmentTypeIndication> getCommitmentTypeIndications() {
		// Returns a fresh copy, so changes made by the caller to the returned list do not reach
		// the stored one.
		return new ArrayList<>(commitmentTypeIndications);
	}

	@Override
	public boolean isSignatureProperty() {
		return false;
	}

	@Override
	public void marshal(XMLSignatureFactory signatureFactory, XMLCryptoContext context,
			Supplier<Node> parent) throws MarshalException {
		// An empty list creates no elements and never calls the parent supplier.
		for (ICommitmentTypeIndication indication : getCommitmentTypeIndications()) {
			createCommitmentTypeIndicationElement(context, parent, indication);
		}
	}

}
