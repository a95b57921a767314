/*
 * Compares the service's principal context against expectations configured per role: each
 * configured binding is named after a role and holds an optional "name" and a "claims" map. For
 * each role it checks, in order, that the principal and the expectation are both present or both
 * absent, that the names are equal, that the claims are both present or both absent, and that each
 * claim is equal. The first mismatch throws an IllegalStateException with a short reason.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.assertion.IAssert;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipal;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.lang.LangTools;

/**
 * An {@link IAssert} that checks the principals of the service's principal
 * context (name and claims per role) against the expected values.
 */
public class AssertPrincipalState implements IAssert, IArgsAccess {

	private IArgs args;

	@Override
	public void check(IArgs argsCheck) {
		SvcRepositoryBased service = ArgTools.get(argsCheck,
				"service", SvcRepositoryBased.class, null);
		CommonFlow flow = ArgTools
				.get(argsCheck, "flow", CommonFlow.class, null);

		for (IArgs.IBinding roleBinding : getArgs()) {
			String role = roleBinding.getName();
			IArgs argsRole = ArgTools.toArgs(roleBinding.getValue());
			IPrincipal principal = service.getPrincipalContext().getPrincipal(
					role);
			// An empty or missing expectation with no principal counts as a match, so a role can
			// be listed to assert that it has no principal.
			if (principal == null
					&& (argsRole == null || argsRole.size() == 0)) {
				continue;
			}
			if (principal == null) {
				throw new IllegalStateException("principal not provided");
			}
			if (argsRole == null || argsRole.size() == 0) {
				throw new IllegalStateException("principal not expected");
			}
			if (!principal.getName().equals(
					ArgTools.getString(argsRole, "name", null))) {
				throw new IllegalStateException("principal name invalid");
			}
			IArgs argsClaims = ArgTools.getArgs(argsRole, "claims", null);
			if ((argsClaims == null || argsClaims.size() == 0)
					&& (principal.getClaims() == null || principal.getClaims()
							.isEmpty())) {
				continue;
			}
			if (principal.getClaims() == null || principal.getClaims()
					.isEmpty()) {
				throw new IllegalStateException("claims not provided");
			}
			if (argsClaims == null || argsClaims.size() == 0) {
				throw new IllegalStateException("claims not expected");
			}
			// Only configured claims are compared, so extra claims on the principal pass; for
			// example, expected {a=1} against claims a=1, b=2 succeeds.
			for (IArgs.IBinding claimBinding : argsClaims) {
				if (!LangTools.equals(claimBinding.getValue(), principal
						.getClaim(claimBinding.getName()).getValue())) {
					throw new IllegalStateException("claims not equal");
				}
			}
		}
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public void setArgs(IArgs args) {
		this.args = args;
	}
}
