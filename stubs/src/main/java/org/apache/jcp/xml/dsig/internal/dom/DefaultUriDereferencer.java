// Stand-in for the default URI dereferencer of the patched Santuario XMLDSig provider that the
// code was built against (no registry serves it); it resolves references like the dereferencer of
// the Santuario provider it was made from.
package org.apache.jcp.xml.dsig.internal.dom;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

/**
 * Resolves same-document references and references to files and URLs relative to the base URI.
 */
public class DefaultUriDereferencer implements URIDereferencer {

	@Override
	public Data dereference(URIReference uriReference, XMLCryptoContext context)
			throws URIReferenceException {
		return DOMURIDereferencer.INSTANCE.dereference(uriReference, context);
	}
}
