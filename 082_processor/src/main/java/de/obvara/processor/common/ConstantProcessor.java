package de.obvara.processor.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.infoset.IElement;

/**
 * Simple processor to hold a constant.
 * 
 */
public class ConstantProcessor extends CommonProcessor {

	private Object value;

	public ConstantProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		super.basicRun();
		// The result is set and ok is called synchronously, so the promise completes within start.
		setResult(getValue());
		ok();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Read as a string attribute; a missing attribute makes the value, and so the result,
		// null.
		setValue(element.attributeValue("value", null));
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
