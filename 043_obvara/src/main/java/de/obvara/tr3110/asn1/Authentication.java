/*
 * Models an implicitly tagged APPLICATION 7 sequence in which each child is read as a
 * DiscretionaryDataTemplate. The factory builds a new instance as an empty sequence under that
 * tag, and toString lists the templates by position.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERSequence;

/**
 * <pre>[APPLICATION 7] IMPLICIT SEQUENCE(1..n) of DiscretionaryDataTemplate</pre>
 * 
 */

public class Authentication extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Authentication> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// Because isExplicit is false, the application tag replaces the sequence tag instead
			// of wrapping it.
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static final Authentication.Factory FACTORY = new Authentication.Factory();
	/**
	 * TAG is a compile-time constant, so the factory gets 0x07 even though FACTORY is initialised
	 * first.
	 */
	public static final int TAG = 0x07;

	public DiscretionaryDataTemplate[] getDiscretionaryDataTemplates() {
		// getChild() steps under the application tag to the sequence, and each of its children
		// becomes one template in encoding order.
		return ASN1BasedTools.createAll(
				DiscretionaryDataTemplate.FACTORY, getValueHolder().getChild()
						.iterator());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		DiscretionaryDataTemplate[] arr = getDiscretionaryDataTemplates();
		for (int i = 0; i < arr.length; i++) {
			DiscretionaryDataTemplate element = arr[i];
			// Members are named by their zero-based position, such as "0" and "1".
			printer.appendMember("" + i, element, null);
		}
	}
}
