/*
 * Looks up a flow configuration by its type and id.
 */
package de.obvara.cloudsuite.flow.common;

public interface IConfigurationProvider {

    public <T extends FlowConfiguration> T getConfiguration(Class<T> clazz, String id);
}
