/*
 * Exposes a string-to-string init parameter map for reading and replacing.
 */
package de.obvara.service.container;

import java.util.Map;

public interface IInitParameterSupport {

	public Map<String, String> getInitParameters();

	public void setInitParameters(Map<String, String> initParameters);

}
