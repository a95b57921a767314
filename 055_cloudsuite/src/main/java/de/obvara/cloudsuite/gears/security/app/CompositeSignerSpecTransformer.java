/*
 * Picks a signer spec transformer for each spec and hands the spec to it. decorate reads the
 * "transformer" argument and uses the default transformer when that argument is empty; otherwise
 * it looks the id up in the transformers map and fails when nothing matches. The map is filled by
 * Spring autowiring or by registerTransformer, and setTransformers replaces the whole map, so
 * entries registered before that call are lost.
 */
package de.obvara.cloudsuite.gears.security.app;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A {@link ISignerSpecTransformer} that delegates to other
 * {@link ISignerSpecTransformer}s according to an explicitly specified
 * identifier (argument "transformer"). If no identifier is given, the default
 * transformer is used.
 */
public class CompositeSignerSpecTransformer implements ISignerSpecTransformer {

	@Autowired
	private Map<String, ISignerSpecTransformer> transformers = new HashMap<>();

	private ISignerSpecTransformer defaultTransformer;

	@Override
	public <R> InstanceSpec<?> decorate(InstanceSpec<R> spec)
			throws ObjectCreationException {
		String id = ArgTools.getString(spec.getArgs(), "transformer", null);
		ISignerSpecTransformer transformer = null;
		if (StringTools.isEmpty(id)) {
			transformer = getDefaultTransformer();
		} else {
			transformer = transformers.get(id);
		}
		// Reached for an id with no map entry, and for an empty id while no default is set; a null
		// id makes the message read unknown transformer 'null'.
		if (transformer == null) {
			throw new IllegalArgumentException("unknown transformer '"
					+ id + "'");
		}
		return transformer.decorate(spec);
	}

	public ISignerSpecTransformer getDefaultTransformer() {
		return defaultTransformer;
	}

	public Map<String, ISignerSpecTransformer> getTransformers() {
		return transformers;
	}

	public void registerTransformer(String id, ISignerSpecTransformer transformer) {
		transformers.put(id, transformer);
	}

	public void setDefaultTransformer(ISignerSpecTransformer defaultTransformer) {
		this.defaultTransformer = defaultTransformer;
	}

	public void setTransformers(
			Map<String, ISignerSpecTransformer> transformers) {
		this.transformers = transformers;
	}

}
