/*
 * Pending certificate result that adds a checkAfter value to the common result and keeps it across
 * element configuration and serialization.
 */
package de.obvara.security.cmp;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

public class PendingCertificate extends CommonCertificationResult implements
		IPendingCertificate {

	private long checkAfter;

	private static final String A_checkAfter = "checkAfter"; //$NON-NLS-1$

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// An element without the checkAfter attribute sets the value to 0.
		setCheckAfter(ElementTools.getLong(element, A_checkAfter, 0));
	}

	public long getCheckAfter() {
		return checkAfter;
	}

	@Override
	public void serialize(IElement element)
			throws ElementSerializationException {
		super.serialize(element);
		// Written as a decimal string, which configure reads back as a long.
		element.setAttributeValue(A_checkAfter,
				String.valueOf(getCheckAfter()));
	}

	public void setCheckAfter(long checkAfter) {
		this.checkAfter = checkAfter;
	}

}
