package de.obvara.cloudsuite.gears.core.config;

import de.obvara.app.application.ApplicationLauncher;
import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.InstrumentJarProvider;
import de.obvara.claptz.container.InstrumentXFSProvider;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.bean.IBeanContainer;
import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.license.LicenseLoader;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Config to initialize the clapTz mechanism
 */
@Configuration
public class ClaptzConfig {

	/**
	 * Logs the installation instructions found before the container starts.
	 */
	private final static Logger Log = LoggerFactory
			.getLogger(ClaptzConfig.class);

	@Autowired(required = false)
	private List<LicenseLoader> licenseLoaders;

	@Autowired(required = false)
	private List<LicenseProduct> licenseProducts;

	@Autowired
	private ApplicationContext context;

	@Autowired
	private GenericApplicationContext applicationContext;

	/**
	 * A comma separated list of symbols to <i>define</i> to the claptz container
	 */
	@Value("${claptz.define:}")
	private String claptzDefine;

	private ClaptzContainer container;

	@PreDestroy
	public void destroy() {
		// in case there exists a claptz container - stop it
		if (container != null) {
			container.stop();
		}
	}

	/**
	 * Global registries are static singletons, so they are cleared before each start to drop
	 * entries left by an earlier context in the same JVM.
	 */
	@PostConstruct
	public void init() {
		// reset the global registries before the claptz container is started
		DeviceProviderRegistry.get().clear();
		Outlet.get().clear();
		DocumentOutlet.get().clear();
		ServiceLocator.get().remove(IBeanContainer.class);
		ServiceLocator.get().remove(IPreferencesFactory.class);
		ServiceLocator.get().remove(ValidationEnvironment.class);
		// Called only for its side effect of creating the security environment before the
		// container starts.
		SecurityEnvironment.get();

		// The hook runs before the container starts and only logs the installation instruction
		// beans, giving a record of what the context offers.
		container = new ClaptzContainer() {
			@Override
			protected void hookStartBefore() throws Exception {
				super.hookStartBefore();
				Map<String, IBeanInstallationInstruction> instructions = context
						.getBeansOfType(IBeanInstallationInstruction.class);
				for (IBeanInstallationInstruction instruction : instructions.values()) {
					Log.debug("found installation instruction {}", instruction);
				}
			}
		};

		// the server runs no application of its own: the application launcher stays idle
		container.setCommandlineArgs(new String[] { "-" + ApplicationLauncher.CLIOPT_NOLAUNCH });
		container.addInstrumentProvider(new InstrumentJarProvider());
		container.addInstrumentProvider(new InstrumentXFSProvider());

		// With the default empty property nothing is defined; a list such as "a,b" defines "a" and
		// "b", and entries are not trimmed.
		if (!StringTools.isEmpty(claptzDefine)) {
			Arrays.stream(claptzDefine.split(",")).forEach(
					container::ppDefine);
		}
		container.start();

		// register the document types delivered by claptz with the spring
		// context
		for (IDocumentType type : DocumentOutlet.get().getDocumentTypes()) {
			// Runs after start because the document types exist only once claptz has filled the
			// DocumentOutlet; each is registered under its id, as several share one class.
			registerDocumentType("documentType-" + type.getId(), type.getClass(), type);
		}
	}

	private <T extends IDocumentType> void registerDocumentType(String name, Class<T> clazz,
			IDocumentType type) {
		applicationContext.registerBean(name, clazz, (Supplier<T>) () -> clazz.cast(type));
	}
}
