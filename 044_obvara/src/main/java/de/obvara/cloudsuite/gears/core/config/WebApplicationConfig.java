/*
 * Sets up the servlet side of the application. Four filters run on every path in a fixed order.
 * Two Angular apps are served from the profile directory through a high-precedence URL mapping,
 * and "/" forwards to the "ng" index. A bean factory post-processor gives each Spring Security
 * authorization filter bean a disabled registration, so Spring Boot does not also register those
 * filters as servlet filters of their own.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.spring.webmvc.AngularAppHttpRequestHandler;
import de.obvara.spring.webmvc.WTFEverythingIsPrivateErrorViewResolver;
import de.obvara.tools.correlation.CorrelationFilter;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.servlet.filter.AccessLogFilter;
import de.obvara.tools.servlet.filter.CallContextFilter;
import de.obvara.tools.servlet.filter.LanguageFilter;

import jakarta.servlet.Filter;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.web.WebProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

@Configuration
@ServletComponentScan("de.obvara") // scan for @WebServlet, @WebFilter etc.
public class WebApplicationConfig implements WebMvcConfigurer {

	/**
	 * For each bean of the given type, registers a definition named
	 * "<beanName>-auto-registration". It passes allowEagerInit false, so finding the names does
	 * not create factory beans early, and it needs a factory that is also a
	 * BeanDefinitionRegistry.
	 */
	private static <F extends Filter> void addDisabledRegistrations(ListableBeanFactory beanFactory,
			Class<F> filterType) {
		BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) beanFactory;
		for (String filterBeanName : beanFactory.getBeanNamesForType(filterType, true, false)) {
			beanDefinitionRegistry.registerBeanDefinition(filterBeanName + "-auto-registration",
					createDisabledRegistrationBeanDefinition(beanFactory, filterBeanName));
		}
	}

	private static BeanDefinition createDisabledRegistrationBeanDefinition(ListableBeanFactory beanFactory,
			String filterBeanName) {
		// The supplier defers getBean until the registration bean is built, so the filter is not
		// created while post-processing runs.
		return BeanDefinitionBuilder.genericBeanDefinition(FilterRegistrationBean.class, () -> {
			Filter filter = beanFactory.getBean(filterBeanName, Filter.class);
			FilterRegistrationBean<?> registration = new FilterRegistrationBean<>(filter,
					new ServletRegistrationBean<?>[0]);
			// Spring Boot skips automatic servlet registration for any filter that already has a
			// registration bean, and a disabled one is never added, so the filter runs only where
			// Spring Security places it.
			registration.setEnabled(false);
			return registration;
		}).getBeanDefinition();
	}

	/**
	 * Static because BeanFactoryPostProcessors are created before ordinary beans; a static method
	 * lets Spring call it without building this configuration class early.
	 */
	@Bean
	public static BeanFactoryPostProcessor preventDuplicateAuthorizationFilterRegistration() {
		return beanFactory -> {
			addDisabledRegistrations(beanFactory, AuthorizationFilter.class);
			addDisabledRegistrations(beanFactory, FilterSecurityInterceptor.class);
		};
	}

	@Override
	public void addViewControllers(ViewControllerRegistry registry) {
		// A server-side forward, so the browser keeps "/" as its URL.
		registry.addViewController("/").setViewName("forward:/ng/index.html");
	}

	private ResourceHttpRequestHandler createAngularAppHttpRequestHandler(String appName, String resourcePath) {
		// Resolved against the absolute profile directory each time it is called; for example,
		// "ui/ng" becomes <profileDir>/ui/ng.
		Path profileDir = FileEnvironment.get().getProfileDir().toPath().toAbsolutePath();
		Resource resource = new PathResource(profileDir.resolve(resourcePath));

		final AngularAppHttpRequestHandler requestHandler = new AngularAppHttpRequestHandler();
		requestHandler.setAppName(appName);
		requestHandler.addOverrideLocation(resource);
		return requestHandler;
	}

	/**
	 * Registers the filter for one URL pattern only, with the given order.
	 */
	private <T extends Filter> FilterRegistrationBean<T> createFilterRegistration(String name, String urlPattern,
			T filter, int order) {
		final FilterRegistrationBean<T> registration = new FilterRegistrationBean<>();
		registration.setName(name);
		registration.setUrlPatterns(List.of(urlPattern));
		registration.setFilter(filter);
		registration.setOrder(order);
		return registration;
	}

	/**
	 * Spring Boot calls this resolver when it renders error pages; the class name is kept as it
	 * stands.
	 */
	@Bean
	public ErrorViewResolver errorViewResolver(final ApplicationContext applicationContext,
			final WebProperties webProperties) {
		return new WTFEverythingIsPrivateErrorViewResolver(applicationContext, webProperties);
	}

	@Bean
	public FilterRegistrationBean<AccessLogFilter> filterAccessLog() {
		// Lower orders run first: Correlation 1, CallContext 2, AccessLog 3, LanguageSelector 4.
		// So the correlation and call context are set up before a request is logged.
		return createFilterRegistration("AccessLog", "/*", new AccessLogFilter(), 3);
	}

	@Bean
	public FilterRegistrationBean<CallContextFilter> filterCallContext() {
		return createFilterRegistration("CallContext", "/*", new CallContextFilter(), 2);
	}

	@Bean
	public FilterRegistrationBean<CorrelationFilter> filterCorrelation() {
		return createFilterRegistration("Correlation", "/*", new CorrelationFilter(), 1);
	}

	@Bean
	public FilterRegistrationBean<LanguageFilter> filterLanguage() {
		return createFilterRegistration("LanguageSelector", "/*", new LanguageFilter(), 4);
	}

	@Bean
	public SimpleUrlHandlerMapping handlerMapping() {
		final SimpleUrlHandlerMapping mapping = new SimpleUrlHandlerMapping();
		// HIGHEST_PRECEDENCE + 2 is Integer.MIN_VALUE + 2, which places this mapping ahead of most
		// other handler mappings, so these paths reach the Angular handlers first.
		mapping.setOrder(Ordered.HIGHEST_PRECEDENCE + 2);
		// Calls between @Bean methods inside a @Configuration class go through Spring's proxy, so
		// the mapping holds the same handler beans as requestHandlerNg and requestHandlerBridge.
		mapping.setUrlMap(Map.ofEntries(
				Map.entry("/ng/**", requestHandlerNg()),
				Map.entry("/bridge/**", requestHandlerBridge())));
		return mapping;
	}

	@Bean
	public ResourceHttpRequestHandler requestHandlerBridge() {
		return createAngularAppHttpRequestHandler("bridge", "ui/bridge");
	}

	@Bean
	public ResourceHttpRequestHandler requestHandlerNg() {
		return createAngularAppHttpRequestHandler("ng", "ui/ng");
	}
}
