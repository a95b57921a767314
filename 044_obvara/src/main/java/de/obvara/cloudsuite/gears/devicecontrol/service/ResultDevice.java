package de.obvara.cloudsuite.gears.devicecontrol.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The result description. For api description and usage example please refer to
 * {@link ResultCommon}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class ResultDevice extends ResultCommon {
}
