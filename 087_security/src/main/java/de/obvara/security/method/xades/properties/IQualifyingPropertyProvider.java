/*
 * Contract for qualifying-property providers: two boolean flags classify the property, and marshal
 * writes its XML under the node the parent supplier yields.
 */
package de.obvara.security.method.xades.properties;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Node;

public interface IQualifyingPropertyProvider {

	public boolean isSignatureProperty();

	public boolean isSignedProperty();

	public void marshal(XMLSignatureFactory signatureFactory, XMLCryptoContext context, Supplier<Node> parent)
			throws MarshalException;

}
