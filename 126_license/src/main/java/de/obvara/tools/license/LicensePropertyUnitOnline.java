/*
 * Counts spent tokens like the absolute unit, but each save first takes the path and query options
 * of the property, or built-in defaults when they are empty, and hands them to requestWithdraw,
 * which sends nothing here; the inherited save then stores the count.
 */
package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * Units accounted online
 * 
 * 
 */
public class LicensePropertyUnitOnline extends LicensePropertyUnit {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * default value for path
	 */
	private static final String DefaultPathWithdraw = "http://www.vendor.example/service/accounting/withdraw";
	/**
	 * default value for query
	 */
	private static final String DefaultQueryWithdraw = "property=${property.name}?amount=${account.spent}?owner=${license.owner}?product=${license.productId}?key=${license.key}";

	public LicensePropertyUnitOnline() {
		super();
	}

	@Override
	public String getId() {
		return "online";
	}

	@Override
	public String getLabel() {
		return Msg.getString("LicensePropertyUnitOnline.Label");
	}

	/**
	 * Hook for subclasses; this version does nothing with its arguments.
	 */
	protected void requestWithdraw(String urlString, String urlQuery,
			LicenseAccount la) {
		// no request is sent
	}

	@Override
	protected void save(LicenseAccount la) {
		LicenseProperty licenseProperty = la.getLicenseProperty();
		String urlPath = licenseProperty.getOption("path");
		if (StringTools.isEmpty(urlPath)) {
			urlPath = DefaultPathWithdraw;
		}
		String urlQuery = licenseProperty.getOption("query");
		if (StringTools.isEmpty(urlQuery)) {
			urlQuery = DefaultQueryWithdraw;
		}
		requestWithdraw(urlPath, urlQuery, la);
		super.save(la);
	}

	@Override
	protected void withdraw(LicenseAccount la, int amount)
			throws LicenseException {
		checkLoad(la);
		int units = getLimit(la);
		if (units >= 0 && getSpentTokens(la) >= units) {
			// try to sync with server
			save(la);
			// Rechecked after the sync save, so an override of requestWithdraw that changes the
			// spent count can let this withdrawal through.
			if (getSpentTokens(la) >= units) {
				handleRestrictionExceeded(la, units, getSpentTokens(la));
			}
		}
		setSpentTokens(la, getSpentTokens(la) + amount);
		super.withdraw(la, amount);
		// A withdrawal that reached the limit thus saves twice: once to sync, once to record the
		// new count.
		save(la);
	}

}
