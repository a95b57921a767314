package de.obvara.tools.license;

/**
 * A special {@link LicensePropertyUnit} which denies all requests.
 * 
 * As this {@link LicensePropertyUnit} can always be generated on the fly, it is
 * not in the list of default {@link LicensePropertyUnit}s.
 * 
 * 
 */
public class LicensePropertyUnitDeny extends LicensePropertyUnit {

	private final String missing;

	public LicensePropertyUnitDeny(String missing) {
		super();
		this.missing = missing;
	}

	@Override
	public String getId() {
		return ("deny");
	}

	@Override
	public String getLabel() {
		return "Deny access to " + getMissing();
	}

	public String getMissing() {
		return missing;
	}

	@Override
	protected void withdraw(LicenseAccount la, int amount)
			throws LicenseException {
		// Every withdraw fails, so a property with an unknown unit grants nothing.
		throw new LicenseException("Access denied, "
				+ "license property unit " + getMissing() + " not available");
	}
}
