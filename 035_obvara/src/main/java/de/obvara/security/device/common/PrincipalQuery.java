package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Implementation for a definition that uses an expression (including
 * object navigation) to perform the principal filtering.
 */
public class PrincipalQuery extends AbstractQuery implements IPrincipalFilter {

	public static PrincipalQuery create(String expr) throws ObjectCreationException {
		try {
			return new PrincipalQuery(expr);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected PrincipalQuery(String expr) {
		super(expr);
	}

	/*
	 * @see de.obvara.security.device.IPrincipalFilter#accept(de.obvara.security.device.IPrincipal)
	 */
	@Override
	public boolean accept(IPrincipal candidate) {
		// The expression sees the candidate as "principal", matching the "principal." check in
		// PrincipalFilterTools.
		return queryObject("principal", PrincipalWrapper.create(candidate));
	}

}
