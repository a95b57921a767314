/*
 * Calls release on the shared EagerInitializer each time a Spring context finishes refreshing, so
 * the release happens only after context startup.
 */
package de.obvara.spring.listener;

import de.obvara.tools.concurrent.EagerInitializer;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class EagerInitializerListener implements ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		EagerInitializer.get().release();
	}

}
