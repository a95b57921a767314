/*
 * Adds the held instance to the servlet context as a listener; it must implement EventListener.
 */
package de.obvara.spring.servlet;

import jakarta.servlet.ServletContext;

import java.util.EventListener;

public class ListenerRegistration extends Registration {

	@Override
	public void configure(ServletContext sc) {
		sc.addListener(getInstance());
	}

	@Override
	public EventListener getInstance() {
		return (EventListener) super.getInstance();
	}

}
