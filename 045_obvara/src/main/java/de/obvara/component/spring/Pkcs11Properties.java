/*
 * Binds pkcs11.modules, a map from module name to library path, for the registry.
 */
package de.obvara.component.spring;

import java.nio.file.Path;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("pkcs11")
public record Pkcs11Properties(Map<String, Path> modules) {
}
