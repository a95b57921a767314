/*
 * Spring FactoryBean that looks up the bean named by beanId in the global BeanContainer on every
 * request. It fails with NoSuchBeanDefinitionException when nothing is registered under that id.
 */
package de.obvara.spring.claptz;

import de.obvara.tools.bean.BeanContainer;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * A plain spring factory bean providing access to {@link BeanContainer} beans.
 */
public class Claptz2Spring implements FactoryBean<Object> {
	private String beanId;

	public String getBeanId() {
		return beanId;
	}

	@Override
	public Object getObject() throws Exception {
		// beanId must be set before use; the lookup is repeated on every call.
		Object bean = BeanContainer.get().lookupBean(getBeanId(), Object.class);
		if (bean == null) {
			throw new NoSuchBeanDefinitionException(getBeanId());
		}
		return bean;
	}

	@Override
	public Class<?> getObjectType() {
		return Object.class;
	}

	@Override
	public boolean isSingleton() {
		// Not a singleton, so Spring calls getObject again instead of caching one result.
		return false;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

}
