/*
 * Issues consecutive serial numbers from a counter that starts at one when unset. Each next()
 * hands out the current value, advances it by one, and notifies TSATools when the context object
 * is an ITSA. configure and serialize round-trip the "value" attribute, which holds the next
 * number to be issued.
 */
package de.obvara.security.tsa;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import java.math.BigInteger;

public class IncrementalSerialNumberGenerator implements ISerialNumberGenerator,
		IElementConfigurable, IElementSerializable, IContextSupport {
	private BigInteger serialNumber;

	private Object context;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute yields null, which the BigInteger constructor rejects; non-numeric
		// text throws NumberFormatException.
		String value = element.attributeValue("value", null);
		setCurrent(new BigInteger(value));
	}

	public Object getContext() {
		return context;
	}

	public BigInteger getCurrent() {
		if (serialNumber == null) {
			serialNumber = BigInteger.ONE;
		}
		return serialNumber;
	}

	@Override
	public synchronized BigInteger next() {
		BigInteger current = getCurrent();
		setCurrent(current.add(BigInteger.ONE));
		if (getContext() instanceof ITSA) {
			TSATools.extensionUpdateTSA((ITSA) getContext());
		}
		return current;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
		// The stored value is the next one to be issued, not the last one handed out.
		element.setAttributeValue("value", getCurrent().toString());
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	public void setCurrent(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}
}
