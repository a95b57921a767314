/*
 * Registers three actuator-related beans: a composite health contributor over the registered
 * device providers, a licensing health indicator, and a listener that asks LicenseMBeanDeployer to
 * deploy the license MBean when a context refresh event arrives.
 */
package de.obvara.cloudsuite.gears.core.manage.common;

import de.obvara.cloudsuite.gears.core.manage.device.DeviceHealthContributor;
import de.obvara.cloudsuite.gears.core.manage.license.LicensingHealthIndicator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.license.mbean.LicenseMBeanDeployer;

import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Spring configuration support for 'actuator' access points.
 * <p>
 * This uses functionality available via the 'de.obvara' packages.
 *
 */
@Configuration
public class ManageConfig {

	@Bean
	public HealthContributor deviceProvidersHealthIndicator() {
		return new DeviceHealthContributor();
	}

	@Bean
	public ApplicationListener<ContextRefreshedEvent> licenseMBeanDeployer() {
		// Reacts to every ContextRefreshedEvent it receives, not only the first, so each refresh
		// attempts deployment again; a FunctorException is swallowed so startup continues without
		// the MBean.
		return new ApplicationListener<>() {
			@Override
			public void onApplicationEvent(ContextRefreshedEvent event) {
				try {
					new LicenseMBeanDeployer().perform(new FunctorCall(this, Args.create()));
				} catch (FunctorException e) {
					// ok, no mbean deployed
				}
			}
		};
	}

	@Bean
	public HealthContributor licensingHealthIndicator() {
		return new LicensingHealthIndicator();
	}
}
