/*
 * Bean with a no-argument constructor and an empty post-construct hook.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.bearer;

import jakarta.annotation.PostConstruct;

public class PacConf {

	public PacConf() {
		super();
	}

	@PostConstruct
	public void init() {
	}

}
