/*
 * Pairs one file-based flow configuration with the locator it came from, so the provider can
 * reload it when the locator reports it out of synch. synch asks the provider to load the same
 * configuration class again from the locator and swaps in the result.
 */
package de.obvara.cloudsuite.flow.common;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticConfigurationHolder {

    static private final Logger Log = LoggerFactory.getLogger(StaticConfigurationProvider.class);

    final private StaticConfigurationProvider provider;

    final private ILocator locator;

    /**
     * Volatile so a configuration replaced by synch on one thread is seen by readers on other
     * threads.
     */
    volatile private FlowConfiguration configuration;

    public StaticConfigurationHolder(StaticConfigurationProvider provider, ILocator locator,
            FlowConfiguration configuration) {
        super();
        this.provider = provider;
        this.locator = locator;
        this.configuration = configuration;
    }

    public FlowConfiguration getConfiguration() {
        return configuration;
    }

    public ILocator getLocator() {
        return locator;
    }

    public StaticConfigurationProvider getProvider() {
        return provider;
    }

    public boolean isOutOfSynch() {
        return locator.isOutOfSynch();
    }

    protected void reload() {
        FlowConfiguration newConfiguration = null;
        configuration = newConfiguration;
    }

    public void synch() {
        if (!isOutOfSynch()) {
            return;
        }
        try {
            // Reuses the current configuration's runtime class for the reload, so configuration
            // must not be null here.
            configuration = getProvider().load(configuration.getClass(),
                    locator);
        } catch (IOException e) {
            throw new IllegalArgumentException("configuration '" + configuration.getId()
                    + "' cannot be synched(" + ExceptionTools.getMessage(e) + ")", e);
        }
    }
}
