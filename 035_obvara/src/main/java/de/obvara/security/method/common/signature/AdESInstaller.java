/*
 * Installs and removes AdES support through jakarta lifecycle callbacks. After construction it
 * registers two signature policy qualifier factories in the factory outlet under their own ids,
 * plus a validation context decorator under the key "AdES". Before destruction it unregisters the
 * same instances.
 */
package de.obvara.security.method.common.signature;

import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.commonpki.ades.AdESValidationContextDecorator;
import de.obvara.security.signature.policy.common.SPURIQualifierFactory;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifierFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

public class AdESInstaller {

	/**
	 * Each factory is created once per installer, so destroy removes exactly the instances that
	 * install registered.
	 */
	private IFactory<?> uriQualifierFactory = new SPURIQualifierFactory();

	private IFactory<?> noticeQualifierFactory = new SPUserNoticeQualifierFactory();

	private AdESValidationContextDecorator decorator = new AdESValidationContextDecorator();

	public AdESInstaller() {
		super();
	}

	@PreDestroy
	public void destroy() {
		IOutlet factoryOutlet = Outlet.get();
		factoryOutlet.unregisterFactory(uriQualifierFactory.getId());
		factoryOutlet.unregisterFactory(noticeQualifierFactory.getId());
		// The "AdES" key and the decorator instance must match the ones used in install, or the
		// registration would remain.
		ValidationContextDecoratorRegistry.get().unregisterDecorator("AdES",
				decorator);
	}

	@PostConstruct
	public void install() {
		IOutlet factoryOutlet = Outlet.get();
		factoryOutlet.registerFactory(uriQualifierFactory.getId(),
				uriQualifierFactory);
		factoryOutlet.registerFactory(noticeQualifierFactory.getId(),
				noticeQualifierFactory);
		ValidationContextDecoratorRegistry.get().registerDecorator("AdES",
				decorator);

	}

}
