package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A document sent between gears client and service, by value or by reference.
 *
 * @see TransportItem
 */
public class TransportDocument extends TransportItem {

	public TransportDocument() {
		super();
	}

	public TransportDocument(String name) {
		super(name);
	}

	@Override
	public String getType() {
		// The JSON "type" marker for documents; TransportFolder writes "f".
		return "d"; //$NON-NLS-1$
	}

	@Override
	public boolean isDocument() {
		return true;
	}

}
