/*
 * Accepts a context only when each of its objects passes the per-object check, which accepts
 * everything unless a subclass overrides it.
 */
package com.rentatix.claptz.common.properties.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;

public abstract class MultiEditPropertiesPage extends
        CommonPropertiesPage {

	protected MultiEditPropertiesPage() {
		super();
	}

	protected MultiEditPropertiesPage(String name) {
		super(name);
	}

	@Override
	public boolean supports(ISettingsContext context) {
		// An empty object list yields true.
		for (Object object : context.getObjects()) {
			if (!supports(object)) {
				return false;
			}
		}
		return true;
	}

	protected boolean supports(Object object) {
		return true;
	}

}
