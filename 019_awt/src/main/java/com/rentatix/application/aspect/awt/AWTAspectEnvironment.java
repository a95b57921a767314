package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRendererOutlet;

import javax.annotation.PostConstruct;

public class AWTAspectEnvironment {
	private static AWTAspectEnvironment Active = new AWTAspectEnvironment();

	public AWTAspectEnvironment() {
		super();
		// Each new instance replaces the one returned by get(), so the most recently constructed
		// environment is always the active one.
		Active = this;
	}

	@PostConstruct
	public void install() {
		// Runs after construction, so text content gets a default renderer factory once the
		// environment is set up.
		AspectRendererOutlet.setDefaultFactory(new TextAspectRendererFactory());
	}

	public static AWTAspectEnvironment get() {
		return Active;
	}

}
