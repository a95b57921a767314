/*
 * Tries a list of dereferencers in registration order and returns the first non-null result, so
 * narrow dereferencers can be combined; null means none of them could resolve the reference.
 */
package de.obvara.security.method.xml.verification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

/**
 * Solves undiscoverable dependencies for {@link URIDereferencer}s by trying all
 * registered {@link URIDereferencer}s in order of registration.
 * 
 * 
 */
public class URIDereferencerChain implements URIDereferencer {
	private List<URIDereferencer> dereferencers;

	public URIDereferencerChain() {
		dereferencers = new ArrayList<URIDereferencer>();
	}

	public URIDereferencerChain(URIDereferencer... dereferencers) {
		// Copied into an ArrayList because the fixed-size list from Arrays.asList would reject add
		// and remove.
		this.dereferencers = new ArrayList<>(Arrays.asList(dereferencers));
	}

	public void addDereferencer(URIDereferencer dereferencer) {
		dereferencers.add(dereferencer);

	}

	@Override
	public Data dereference(URIReference uriReference, XMLCryptoContext context)
			throws URIReferenceException {
		if (uriReference == null) {
			throw new NullPointerException("URIReference cannot be null"); //$NON-NLS-1$
		}
		if (context == null) {
			throw new NullPointerException("XMLCryptoContext cannot be null"); //$NON-NLS-1$
		}

		// Iterates over a copy, so adding or removing dereferencers meanwhile does not disturb
		// this loop; an exception from any one ends the search instead of moving on to the next.
		for (URIDereferencer dereferencer : getDereferencers()) {
			Data data = dereferencer.dereference(uriReference, context);
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	public List<URIDereferencer> getDereferencers() {
		return new ArrayList<>(dereferencers);
	}

	public void removeDereferencer(URIDereferencer dereferencer) {
		// Removes only the first equal registration if the same dereferencer was added more than
		// once.
		dereferencers.remove(dereferencer);

	}
}
