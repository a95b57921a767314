package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * Common base class for service results.
 */
@ServiceParam
public abstract class ResultCommon {

}
