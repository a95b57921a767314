package de.obvara.stage.security.tsa;

import de.obvara.security.tsa.ITSA;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import java.math.BigInteger;

/**
 * A generator for returning the "next" positive number in sequence.
 * <p>
 * In the creation of a TS some implementation of this interface is required as
 * a source for a unique string identifying the token. Most often this is
 * something like a running number. But older implementations to depend on the
 * output limited to something like 8 byte.<br/>
 * However, in general it is of no value to know the number sequence in advance
 * and the generation of the identifiers is not dependent on any TSA semantic.
 * There is only the requirement to produce unique identifiers (unique in the
 * timespan the TSA exists) with respect to the max size of such an
 * identifier.
 * 
 */
public class IncrementalSerialNumberGenerator implements ISerialNumberGenerator,
		IElementConfigurable, IElementSerializable, IContextSupport {
	private BigInteger serialNumber;

	private Object context;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		String value = element.attributeValue("value", null);
		// A missing value attribute leaves the counter unset, so numbering starts at 1.
		setCurrent(value == null ? null : new BigInteger(value));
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
		// Returns the current value and stores its successor. For example, current 5 yields 5 and
		// leaves 6, which serialize then writes out.
		BigInteger result = getCurrent();
		setCurrent(result.add(BigInteger.ONE));
		// Only a TSA context gets the TSA extension update after each increment. With no context,
		// or any other context, the new value lives only in this object.
		if (getContext() instanceof ITSA) {
			TSATools.extensionUpdateTSA((ITSA) getContext());
		}
		return result;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
		// Writes the next value to be issued, not the last one issued.
		element.setAttributeValue("value", getCurrent().toString());
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setCurrent(BigInteger current) {
		this.serialNumber = current;
	}
}
