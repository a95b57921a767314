package de.obvara.cloudsuite.gears.core.service.common.impl;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.aaa.authenticate.api.IAuthority;
import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.cloudsuite.gears.model.entity.principal.PrincipalContext;
import de.obvara.tools.zones.IZone;

class SvcRepositoryBasedTest {

	static IAuthentication authentication() {
		return new IAuthentication() {
			@Override
			public Collection<IAuthority> getAuthorities() {
				return Collections.emptyList();
			}

			@Override
			public boolean isAuthenticated() {
				return true;
			}
		};
	}

	/**
	 * Leaving the flow's zone restores the caller's authentication, also when the zone was entered
	 * again inside itself.
	 */
	@Test
	void leavingANestedZoneRestoresTheCallersAuthentication() {
		SvcRepositoryBased<ResultCommon, FlowConfiguration> service = new SvcRepositoryBased<>() {
			@Override
			protected FlowConfiguration createDefaultConfiguration() {
				return null;
			}

			@Override
			protected Class<FlowConfiguration> getConfigurationType() {
				return FlowConfiguration.class;
			}

			@Override
			protected PrincipalContext getPrincipalContext() {
				return new PrincipalContext();
			}
		};
		CoreFlow flow = new CoreFlow() {
			@Override
			public String getId() {
				return "flow";
			}
		};
		flow.setAuthenticationContext(authentication());
		IAuthentication caller = authentication();
		AuthenticationProvider.get().setAuthentication(caller);
		try {
			IZone zone = service.createZone(flow);
			zone.wrap(() -> zone.wrap(() -> assertSame(flow.getAuthenticationContext(),
					AuthenticationProvider.get().getAuthentication())).run()).run();

			assertSame(caller, AuthenticationProvider.get().getAuthentication());
		} finally {
			AuthenticationProvider.get().setAuthentication(null);
		}
	}
}
