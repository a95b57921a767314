/*
 * Turns an ILicenseAccount into display strings for the license REST service. create fills name,
 * id and restriction directly, then two helpers format the available amount and the next reset
 * time with the JVM's default locale and time zone, so the same account renders differently on
 * differently configured servers.
 */
package de.obvara.cloudsuite.gears.license.service;

import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProperty;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

public class DtoLicenseAccount {

	public static DtoLicenseAccount create(ILicenseAccount account) {
		if (account == null) {
			return null;
		}

		DtoLicenseAccount dtoLicenseAccount = new DtoLicenseAccount();
		// The display name is the account's toString.
		dtoLicenseAccount.setName(account.toString());
		LicenseProperty property = account.getLicenseProperty();
		dtoLicenseAccount.setId(property.getQualifiedName());
		dtoLicenseAccount.setRestriction(property.getValueUnitString());
		setLicenseAccountsLimit(account, property, dtoLicenseAccount);
		setLicenseAccountsNextReset(account, property, dtoLicenseAccount);
		return dtoLicenseAccount;
	}

	private static void setLicenseAccountsLimit(ILicenseAccount account, LicenseProperty property,
			DtoLicenseAccount dtoLicenseAccount) {
		// A limit of -1 shows "unlimited" instead of the balance; any other limit, 0 included,
		// shows the balance formatted for the default locale, e.g. 12345 as 12,345 in an English
		// locale.
		if (account.getLimit() == -1) {
			dtoLicenseAccount.setAvailable("unlimited");
		} else {
			dtoLicenseAccount
					.setAvailable(String.valueOf(NumberFormat.getInstance().format(account.getBalance())));
		}
	}

	private static void setLicenseAccountsNextReset(ILicenseAccount account, LicenseProperty property,
			DtoLicenseAccount dtoLicenseAccount) {
		Instant nextReset = account.getNextReset();
		// Three outcomes: no reset gives an empty string, a reset time already past gives "at next
		// access", and a future one is shown in the short localized date-time style in the system
		// time zone.
		if (nextReset == null) {
			dtoLicenseAccount.setNextReset("");
		} else {
			if (nextReset.isBefore(Instant.now())) {
				dtoLicenseAccount.setNextReset("at next access");
			} else {
				dtoLicenseAccount.setNextReset(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
						.format(nextReset.atZone(ZoneId.systemDefault())));
			}
		}
	}

	private String name;

	private String id;

	private String available;

	private String restriction;

	private String nextReset;

	public DtoLicenseAccount() {
		super();
	}

	public String getAvailable() {
		return available;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNextReset() {
		return nextReset;
	}

	public String getRestriction() {
		return restriction;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNextReset(String nextReset) {
		this.nextReset = nextReset;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

}
