package com.rentatix.claptz.common.settings.ui;

/**
 * The base of the factories whose page class is declared in their element (a child element
 * "page" naming the class); the class is loaded in the context of the declaring extension.
 */
public abstract class GenericSettingsPageFactory extends CommonSettingsPageFactory {

	protected GenericSettingsPageFactory() {
		super();
	}
}
