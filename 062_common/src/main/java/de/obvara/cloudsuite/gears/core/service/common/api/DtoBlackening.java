/*
 * Request parameter holding a list of blackening items. The list starts empty rather than null,
 * but setItems stores whatever it gets, null included.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceParam;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class DtoBlackening {

	/** The list of blackening items. */
	protected List<BlackeningItem> items = new ArrayList<BlackeningItem>();

	public List<BlackeningItem> getItems() {
		return items;
	}

	public void setItems(List<BlackeningItem> items) {
		this.items = items;
	}

}
