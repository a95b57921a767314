package de.obvara.service.api;

/**
 * Configuration data for a {@link IDecorator}.
 * 
 */
public interface IDecoratorConfig extends IConfig {
}
