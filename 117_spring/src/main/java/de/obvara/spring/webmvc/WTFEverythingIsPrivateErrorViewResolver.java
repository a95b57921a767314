package de.obvara.spring.webmvc;

import org.springframework.boot.autoconfigure.web.WebProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.DefaultErrorViewResolver;
import org.springframework.context.ApplicationContext;

/**
 * The error view resolver of a web application: Spring Boot's default resolution of error views
 * (templates, then static "error/&lt;status&gt;.html" pages) built from the application's
 * {@link WebProperties}.
 */
public class WTFEverythingIsPrivateErrorViewResolver extends DefaultErrorViewResolver {

	public WTFEverythingIsPrivateErrorViewResolver(ApplicationContext applicationContext,
			WebProperties webProperties) {
		// Only the resources part of the web properties is used: the static locations searched for
		// error pages.
		super(applicationContext, webProperties.getResources());
	}
}
