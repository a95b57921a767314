package de.obvara.tools.crypto.cryptdec;

import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.ICryptdecFactory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Registers every {@link ICryptdecFactory} bean of a Spring context with the
 * {@link CryptoEnvironment}.
 */
public class CryptdecFactoryPostProcessor implements BeanPostProcessor {

	public CryptdecFactoryPostProcessor() {
		super();
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		// Runs after each bean is initialized, so factories are registered fully configured. Every
		// bean is returned unchanged.
		if (bean instanceof ICryptdecFactory) {
			CryptoEnvironment.get().registerCryptdecFactory(
					(ICryptdecFactory) bean);
		}
		return bean;
	}
}
