/*
 * Registers, when the bean is initialized, a properties-node factory for each of three service
 * container classes (FSM, HTTP and P9100) with the shared ServiceContainerPropertiesNode factory.
 * Each container class is paired with the factory of its own properties-node type.
 */
package com.rentatix.service.uls.common;

import com.rentatix.service.console.ServiceContainerPropertiesNode;
import com.rentatix.service.uls.fsm.FSMServiceContainerPropertiesNode;
import com.rentatix.service.uls.http.HTTPServiceContainerPropertiesNode;
import com.rentatix.service.uls.p9100.P9100ServiceContainerPropertiesNode;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.service.uls.http.HTTPServiceContainer;
import de.obvara.service.uls.p9100.P9100ServiceContainer;

import javax.annotation.PostConstruct;

/**
 * Install all extensions for {@link ULSServiceContainer} handling
 * 
 */
public class ULSEnvironment {

	@PostConstruct
	public void install() {
		ServiceContainerPropertiesNode.FACTORY.registerFactory(
				FSMServiceContainer.class,
				FSMServiceContainerPropertiesNode.FACTORY);
		ServiceContainerPropertiesNode.FACTORY.registerFactory(
				HTTPServiceContainer.class,
				HTTPServiceContainerPropertiesNode.FACTORY);
		ServiceContainerPropertiesNode.FACTORY.registerFactory(
				P9100ServiceContainer.class,
				P9100ServiceContainerPropertiesNode.FACTORY);
	}
}
