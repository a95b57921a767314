package de.obvara.security.smartcard.model;

/**
 * An access rule of a configured card file ({@link CiFile}): the operation (read, update, ...)
 * and the PIN (by id) that has to be verified before, or none for free access.
 */
public class CiAccess {

	private String operation;

	private String pin;

	public CiAccess() {
		super();
	}

	public CiAccess(String operation, String pin) {
		this.operation = operation;
		this.pin = pin;
	}

	public String getOperation() {
		return operation;
	}

	public String getPin() {
		return pin;
	}

	/** true when no PIN is needed for the operation. */
	public boolean isFree() {
		// An empty PIN id also counts as free, so pin="" needs no verification just like a missing
		// pin.
		return pin == null || pin.isEmpty();
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	@Override
	public String toString() {
		// Free rules print without a pin part, e.g. "access read".
		return "access " + operation + (isFree() ? "" : " pin " + pin); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
