package de.obvara.spring.properties;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

/**
 * The evaluator resolves properties from an Environment.
 * <p>
 * The evaluator is used in XML configurations like
 *
 * <pre>
 * {@code
 * 	<bean class="de.obvara.spring.properties.PropertySourceSubsetResolver">
 * 		<property name="prefix" value="log" />
 * 	</bean>
 * }
 * </pre>
 *
 * The prefix and a "." are put in front of the expression to build the
 * property name.
 * <p>
 * In the resolved property value each "?{" is replaced by a "${".
 */
public class PropertySourceSubsetResolver implements IStringEvaluator {

	@Autowired
	private Environment environment;

	/**
	 * Used when no prefix is configured.
	 */
	private String prefix = "config";

	public PropertySourceSubsetResolver() {
		super();
	}

	public PropertySourceSubsetResolver(String prefix) {
		super();
		this.prefix = prefix;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// Prefix "log" and expression "level" give the property "log.level"; a null prefix would
		// give "null.level".
		String key = getPrefix() + "." + expression;
		try {
			String resolved = getEnvironment().getRequiredProperty(key);
			// The value itself is not evaluated here; "?{" only becomes "${", e.g. "?{x}" gives
			// "${x}".
			return resolved.replace("?{", "${");
		} catch (Exception e) {
			// The message names the expression without the prefix.
			throw failed(expression);
		}
	}

	protected EvaluationException failed(String expression) throws EvaluationException {
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

	public Environment getEnvironment() {
		return environment;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public void setPrefix(String namespace) {
		this.prefix = namespace;
	}

}
