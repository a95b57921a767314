/*
 * Chooses once, when the class loads, the IOSDependentConfiguration that get returns.
 * SharedConfiguration is the default. Each discovered provider whose isSupported returns true
 * replaces the current choice, so the last supported provider in iteration order wins.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.provider.ProviderTools;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class OSDependentConfigurationOutlet {

	private static IOSDependentConfiguration Active;

	private static final Logger Log = LoggerFactory.getLogger(OSDependentConfigurationOutlet.class);

	static {
		// Stays active when no provider is found or none is supported.
		Active = new SharedConfiguration();
		for (Iterator<IOSDependentConfiguration> it = ProviderTools.providers(IOSDependentConfiguration.class); it
				.hasNext(); ) {
			IOSDependentConfiguration candidate = it.next();
			if (candidate.isSupported()) {
				Active = candidate;
				
				if (Log.isEnabledForLevel(Level.DEBUG)) {
					Log.debug("IOSDependentConfiguration " + candidate.getClass().getName() + " registered"); //$NON-NLS-1$
				}
			}
		}
	}

	public static IOSDependentConfiguration get() {
		return Active;
	}

	private OSDependentConfigurationOutlet() {
	}
}
