/*
 * Carries only a cryptdec factory's id as a bean; create copies the id from a factory and returns
 * null for a null factory.
 */
package de.obvara.cloudsuite.gears.password.service;

import de.obvara.tools.crypto.ICryptdecFactory;

public class DtoCryptDec {

	public static DtoCryptDec create(ICryptdecFactory value) {
		if (value == null) {
			return null;
		}
		DtoCryptDec cryptDec = new DtoCryptDec();
		cryptDec.setId(value.getId());
		return cryptDec;
	}

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
