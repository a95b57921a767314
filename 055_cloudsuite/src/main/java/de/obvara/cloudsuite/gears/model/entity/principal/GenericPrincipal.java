/*
 * Holds a principal as a name plus an ordered list of claims and exposes both to the expression
 * evaluator. evaluate hands off to a resolver that answers "name" and, for "claims", a nested
 * resolver whose expressions are claim keys. The name also serves as the id, and toArgs exports
 * only the class name and the principal name.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.entity.common.CommonEntity;
import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple pojo representation of a principal.
 * 
 */
public class GenericPrincipal extends CommonEntity implements IPrincipal, IStringEvaluator {

	private String name;
	private List<IClaim> claims = new ArrayList<>();

	private final IStringEvaluator resolver = new ContainerResolver() {

		@Override
		protected Object basicEvaluate(String expression, IArgs args) throws EvaluationException {
			if ("name".equals(expression)) {
				return getName();
			}
			if ("claims".equals(expression)) {
				return new ContainerResolver() {
					@Override
					protected Object basicEvaluate(String expression, IArgs args) throws EvaluationException {
						IClaim claim = getClaim(expression);
						// An unknown claim key makes evaluation fail instead of yielding null.
						if (claim == null) {
							throw new EvaluationException("can't evaluate '" + expression + "'");
						}
						return claim.getValue();
					}
				};
			}
			return notFound(expression);
		}
	};

	public GenericPrincipal() {
		super();
	}

	public void addClaim(IClaim claim) {
		claims.add(claim);
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	@Override
	public IClaim getClaim(String key) {
		// Claims are appended and never replaced, so with duplicate keys the first one added wins:
		// setClaim("role", "a") then setClaim("role", "b") leaves getClaim("role") holding "a".
		return claims.stream().filter(claim -> claim.getKey().equals(key)).findFirst().orElse(null);
	}

	@Override
	public List<IClaim> getClaims() {
		// Returns the live list, so changes made by callers alter this principal.
		return claims;
	}

	@Override
	public String getId() {
		return getName();
	}

	@Override
	public String getName() {
		return name;
	}

	public void setClaim(String property, Object value) {
		GenericClaim claim = new GenericClaim();
		claim.setKey(property);
		claim.setValue(value);
		addClaim(claim);
	}

	public void setClaims(List<IClaim> claims) {
		// Adds to the existing claims instead of replacing them.
		claims.forEach(claim -> addClaim(claim));
	}

	public void setClaims(Map<String, IClaim> claims) {
		claims.values().forEach(claim -> addClaim(claim));
	}

	public void setName(String name) {
		this.name = name;
	}

	public IArgs toArgs() {
		IArgs args = Args.create();
		args.put("type", getClass().getName());
		args.put("name", getName());
		return args;
	}

}
