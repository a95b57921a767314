/*
 * Keeps an ordered list of policies for each domain type string. An activity is allowed only when
 * every policy registered for the domain's type agrees.
 */
package de.obvara.scripting.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultProtectionEnvironment implements IProtectionEnvironment {
	private Map policies = new HashMap();

	public DefaultProtectionEnvironment() {
		super();
	}

	public void registerDomainPolicy(String type, IProtectionDomainPolicy policy) {
		List list = (List) policies.get(type);
		if (list == null) {
			list = new ArrayList();
			policies.put(type, list);
		}
		list.add(policy);
	}

	public void unregisterDomainPolicy(String type,
			IProtectionDomainPolicy policy) {
		List list = (List) policies.get(type);
		if (list == null) {
			return;
		}
		list.remove(policy);
	}

	public boolean checkPermission(String activity, IProtectionDomain domain) {
		List list = (List) policies.get(domain.getType());
		if (list == null) {
			// A type with no list allows everything, and a list emptied by unregistering allows
			// everything through the loop below.
			return true;
		}
		for (Iterator I = list.iterator(); I.hasNext();) {
			IProtectionDomainPolicy domainPolicy = (IProtectionDomainPolicy) I
					.next();
			// Stops at the first policy that refuses, so later policies are not asked.
			if (!domainPolicy.checkPermission(activity, domain)) {
				return false;
			}
		}
		return true;
	}

}
