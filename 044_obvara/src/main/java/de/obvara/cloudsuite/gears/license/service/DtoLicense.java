/*
 * Flat view of an installed License as returned by the license REST service: the static create
 * copies the license's values into string fields plus an Integer quantity, and the plain getters
 * and setters expose them for JSON mapping.
 */
package de.obvara.cloudsuite.gears.license.service;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;

public class DtoLicense {

	/**
	 * Returns null for a null license, so a null entry in a mapped list stays null in the result.
	 */
	public static DtoLicense create(License value) {
		if (value == null) {
			return null;
		}
		DtoLicense dtoLicense = new DtoLicense();
		dtoLicense.setProductId(value.getProductId());
		dtoLicense.setVersion(value.getProductVersion());
		// The state string is computed against the product that LicenseEnvironment looks up by the
		// license's product id, so it depends on that registry, not only on the license itself.
		dtoLicense.setState(value.getStateString(LicenseEnvironment.get().lookupProduct(value.getProductId())));
		dtoLicense.setProperties(value.getPropertiesString());
		dtoLicense.setFrom(value.getValidFromString());
		dtoLicense.setTo(value.getValidToString());
		dtoLicense.setType(value.getType());
		dtoLicense.setQuantity(value.getQuantity());
		// The field named installKey holds the license's owner key.
		dtoLicense.setInstallKey(value.getOwnerKey());
		return dtoLicense;
	}

	private String productId;

	private String version;

	private String state;

	private String properties;

	private String from;

	private String to;

	private String type;

	private Integer quantity;

	private String installKey;

	public DtoLicense() {
		super();
	}

	public String getFrom() {
		return from;
	}

	public String getInstallKey() {
		return installKey;
	}

	public String getProductId() {
		return productId;
	}

	public String getProperties() {
		return properties;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getState() {
		return state;
	}

	public String getTo() {
		return to;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setInstallKey(String installKey) {
		this.installKey = installKey;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
