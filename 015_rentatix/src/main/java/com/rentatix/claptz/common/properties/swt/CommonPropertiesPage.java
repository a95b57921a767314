package com.rentatix.claptz.common.properties.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;

import java.util.List;

/**
 * Page bound to the object(s) of its settings context; by default it accepts every context and
 * validates the single object.
 */
public abstract class CommonPropertiesPage<T> extends CommonSettingsPage<T> {

	public CommonPropertiesPage() {
		super();
	}

	public CommonPropertiesPage(String name) {
		super(name);
	}

	public T getObject() {
		// The context must hold an object of type T, or callers fail later with
		// ClassCastException.
		return getSettingsContext().getObject();
	}

	public List<T> getObjects() {
		return getSettingsContext().getObjects();
	}

	@Override
	protected Object getValidationTarget() {
		return getObject();
	}

	public boolean supports(ISettingsContext<T> settingsContext) {
		return true;
	}

}
