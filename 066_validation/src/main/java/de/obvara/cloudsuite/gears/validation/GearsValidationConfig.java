/*
 * Builds the Spring beans for certificate validation: a CRL provider chosen by the crls.persist
 * property, an installer for trusted lists configured from the "trustedLists" configuration
 * element, and a task that updates them on a schedule. Creating the CRL provider also registers it
 * in the global ValidationEnvironment, so validation code outside Spring uses the same instance.
 * The installer and task beans are created only when their properties are set. Scheduling is
 * enabled here so that the task's cron method runs.
 */
package de.obvara.cloudsuite.gears.validation;

import de.obvara.cloudsuite.gears.validation.task.TrustedListUpdateTask;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.common.LocalCRLProvider;
import de.obvara.security.crl.common.OnlineCRLProvider;
import de.obvara.security.crlstore.ManagedCRLProvider;
import de.obvara.security.validation.ValidationEnvironment;

import de.obvara.security.tl.TrustedListInstaller;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementConfigurationProvider;
import de.obvara.tools.infoset.ElementTools;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class GearsValidationConfig {

	/**
	 * Defaults to true when the property is absent, which selects the managed provider.
	 */
	@Value("${crls.persist:true}")
	private boolean persistCrls;

	@Bean
	public ICRLProvider crlProvider() {
		ICRLProvider crlProvider;
		// When false, a LocalCRLProvider is used with an OnlineCRLProvider added as its delegate.
		if (isPersistCrls()) {
			crlProvider = new ManagedCRLProvider();
		} else {
			LocalCRLProvider localCRLProvider = new LocalCRLProvider();
			localCRLProvider.addDelegateProvider(new OnlineCRLProvider());
			crlProvider = localCRLProvider;
		}
		// Sets shared global state as a side effect of bean creation, not only the returned bean.
		ValidationEnvironment.get().setCRLProvider(crlProvider);
		return crlProvider;
	}

	/**
	 * @see #persistCrls
	 */
	public boolean isPersistCrls() {
		return persistCrls;
	}

	public void setPersistCrls(boolean persistCrls) {
		this.persistCrls = persistCrls;
	}

	/**
	 * The trusted list manager of the "trustedLists.tlmanager" section (its class, pointers and
	 * cache), and the updater that the update task uses.
	 */
	@Bean
	@ConditionalOnProperty(name = "trustedLists.tlmanager.class")
	public TrustedListInstaller trustedListInstaller() throws ConfigurationException {
		TrustedListInstaller installer = new TrustedListInstaller();
		// Passes the "trustedLists" element under the configuration root. A ConfigurationException
		// from configure fails creation of this bean.
		installer.configure(ElementTools.getPathElement(ElementConfigurationProvider.get().getRootElement(),
				new String[] { "trustedLists" }));
		return installer;
	}

	@Bean
	@ConditionalOnProperty(name = "trustedLists.update.cron")
	public TrustedListUpdateTask trustedListUpdateTask() {
		return new TrustedListUpdateTask();
	}

}
