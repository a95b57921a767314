package com.rentatix.claptz.common.preferences;

public interface IPreferencesPageOutlet {

	/**
	 * The <b>copy</b> of all currently registered preferences page factories.
	 * 
	 * @return The {@link IPreferencesPageFactory} array.
	 */
	public IPreferencesPageFactory[] getPreferencesPageFactories();

	/**
	 * Get the {@link IPreferencesPageFactory} registered under <i>id</i>.
	 * 
	 * @param id
	 * 
	 * @return The {@link IPreferencesPageFactory}.
	 */
	public IPreferencesPageFactory lookupPreferencesPageFactory(String id);

	/**
	 * Adds a factory so it can later be found by its id.
	 */
	public void registerPreferencesPageFactory(
			IPreferencesPageFactory preferencePageFactory);

	public void unregisterPreferencesPageFactory(
			IPreferencesPageFactory preferencePageFactory);
}
