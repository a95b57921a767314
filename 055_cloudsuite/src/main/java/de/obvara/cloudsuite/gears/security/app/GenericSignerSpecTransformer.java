/*
 * Rewrites a signer spec into one built by a configurable factory class. decorate enriches the
 * spec's own arguments, wraps them in a new InstanceSpec for getFactory(), and records that
 * factory on the result as the ISignerSpecTransformer contract asks. The arguments are enriched in
 * two stages: first the optional definitions provider, then the definitions map, which an
 * ArgsTransformer applies using the expand flag.
 */
package de.obvara.cloudsuite.gears.security.app;

import de.obvara.cloudsuite.tools.common.ArgsTransformer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericSignerSpecTransformer implements ISignerSpecTransformer {

	private String factory = "com.rentatix.security.document.signing.MultiSignerFactory";

	private IDefinitionsProvider definitionsProvider;

	private Map<String, Object> definitions = new LinkedHashMap<>();

	private boolean expand = false;

	@Override
	public <R> InstanceSpec<?> decorate(InstanceSpec<R> spec)
			throws ObjectCreationException {
		IArgs args = decorateArgs(spec.getArgs());
		InstanceSpec<?> result = InstanceSpec.createFromFactory(
				Object.class, getFactory(), args);
		result.setFactory(getFactory());
		return result;
	}

	/**
	 * Returns the same IArgs instance that came from the incoming spec, so whatever either stage
	 * changes is also visible through that spec. The provider stage runs first, so its entries are
	 * already present when the definitions map is applied.
	 */
	protected IArgs decorateArgs(IArgs args) throws ObjectCreationException {
		if (getDefinitionsProvider() != null) {
			IArgs provided = getDefinitionsProvider().getDefinitions(args);
			ArgTools.putAllIfAbsentDeep(args, provided);
		}
		if (getDefinitions() != null) {
			ArgsTransformer transformer = new ArgsTransformer(getDefinitions(),
					isExpand());
			transformer.apply(args);
		}
		return args;
	}

	public Map<String, Object> getDefinitions() {
		return definitions;
	}

	public IDefinitionsProvider getDefinitionsProvider() {
		return definitionsProvider;
	}

	public String getFactory() {
		return factory;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setDefinitions(Map<String, Object> definitions) {
		this.definitions = definitions;
	}

	public void setDefinitionsProvider(IDefinitionsProvider definitionsProvider) {
		this.definitionsProvider = definitionsProvider;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

}
