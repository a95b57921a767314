/*
 * Builds the expression resolver chains for the trusted and untrusted modes when the Spring
 * context starts, and installs them in the static ExpressionEvaluator and TemplateEvaluator
 * registries. Both chains share one safeNamespaces map. The trusted chain also gets the
 * unsafeNamespaces map (system, environment, properties, secret). The untrusted chain gets the
 * unsafe map only when an allow or block regex property is set, and then only behind a
 * RestrictedStringEvaluator. Each template evaluator is a lenient tagged wrapper around the chain
 * for the same mode.
 */
package de.obvara.cloudsuite.gears.core.initializer;

import de.obvara.spring.properties.PropertySourceResolver;
import de.obvara.tools.application.ApplicationResolver;
import de.obvara.tools.crypto.SecretResolver;
import de.obvara.tools.expression.ActivityContextAwareResolver;
import de.obvara.tools.expression.AliasResolver;
import de.obvara.tools.expression.CountersResolver;
import de.obvara.tools.expression.DynamicArgsResolver;
import de.obvara.tools.expression.EntityResolver;
import de.obvara.tools.expression.EnvironmentResolver;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IdentifiersResolver;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.MutableResolver;
import de.obvara.tools.expression.NLSMessageResolver;
import de.obvara.tools.expression.NLSStringResolver;
import de.obvara.tools.expression.RestrictedStringEvaluator;
import de.obvara.tools.expression.ScopedResolver;
import de.obvara.tools.expression.SystemResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.expression.TimeResolver;
import de.obvara.tools.lang.Aliases;

import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * An initializer to configure the standard evaluators used throughout the
 * CloudGears+ space.
 */
public class EvaluatorInitializer
		implements
			ApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * Regex handed to RestrictedStringEvaluator as its allow pattern; defining it or the block
	 * pattern puts the unsafe namespaces into the untrusted chain.
	 */
	private static final String ALLOW_PATTERN_PROPERTY = "gears.core.expressions.untrusted.allow";

	private static final String BLOCK_PATTERN_PROPERTY = "gears.core.expressions.untrusted.block";

	/**
	 * Each chain starts with the dynamic-args, thread-context and activity-context resolvers, and
	 * the given resolvers are added after them in argument order. The whole scope is wrapped in
	 * alias resolution from Aliases, and then in a MutableResolver.
	 */
	private IStringEvaluator createResolver(IStringEvaluator... resolvers) {
		ScopedResolver resolver = ScopedResolver.create(
				new DynamicArgsResolver(), new ThreadContextAwareResolver(),
				new ActivityContextAwareResolver());
		Stream.of(resolvers).forEach(resolver::addResolver);
		return new MutableResolver(new AliasResolver(resolver, Aliases.get()::resolve));
	}

	private IStringEvaluator createTemplateEvaluator(IStringEvaluator resolver) {
		return TaggedStringEvaluator.decorateLenient(resolver);
	}

	/**
	 * Returns null when the property is absent. A malformed regex makes Pattern.compile throw
	 * PatternSyntaxException, which aborts context initialization.
	 */
	private Pattern getPattern(ConfigurableApplicationContext applicationContext, String name) {
		String value = applicationContext.getEnvironment().getProperty(name);
		return value == null ? null : Pattern.compile(value);
	}

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		// resolvers exposing system internals, only for trusted expressions
		IStringEvaluator unsafeNamespaces = MapResolver
				.createStrict()
				.put("system", new SystemResolver())
				.put("environment", new EnvironmentResolver())
				.put("properties", new PropertySourceResolver(
						applicationContext.getEnvironment()))
				.put("secret", new SecretResolver());

		IStringEvaluator safeNamespaces = MapResolver
				.createStrict()
				.put("app", new ApplicationResolver())
				.put("counters", new CountersResolver())
				.put("entity", new EntityResolver())
				.put("identifiers", new IdentifiersResolver())
				.put("nlsstr", new NLSStringResolver(applicationContext.getClassLoader()))
				.put("nlsmsg", new NLSMessageResolver(applicationContext.getClassLoader()))
				.put("time", new TimeResolver());

		// The trusted chain receives both maps, with the safe namespaces added first.
		IStringEvaluator trustedResolver = createResolver(safeNamespaces,
				unsafeNamespaces);

		ExpressionEvaluator.set(Mode.TRUSTED, trustedResolver);
		TemplateEvaluator.set(Mode.TRUSTED, createTemplateEvaluator(trustedResolver));

		Pattern allowPattern = getPattern(applicationContext, ALLOW_PATTERN_PROPERTY);
		Pattern blockPattern = getPattern(applicationContext, BLOCK_PATTERN_PROPERTY);
		// With neither property set, the unsafe namespaces are absent from the untrusted chain.
		// With only one set, the other pattern reaches RestrictedStringEvaluator as null.
		IStringEvaluator untrustedResolver = (allowPattern == null && blockPattern == null)
				? createResolver(safeNamespaces)
				: createResolver(safeNamespaces,
						new RestrictedStringEvaluator(unsafeNamespaces, allowPattern, blockPattern));

		ExpressionEvaluator.set(Mode.UNTRUSTED, untrustedResolver);
		TemplateEvaluator.set(Mode.UNTRUSTED, createTemplateEvaluator(untrustedResolver));
	}
}
