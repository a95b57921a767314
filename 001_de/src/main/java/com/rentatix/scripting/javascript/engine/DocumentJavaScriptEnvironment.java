/*
 * Singleton environment named "document", whose preferences are the "document" child of the shared
 * JavaScript preferences node. When installed, it registers a policy for the "document" protection
 * domain that answers permission checks from those preferences.
 */
package com.rentatix.scripting.javascript.engine;

import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionDomainPolicy;
import de.obvara.scripting.security.IProtectionEnvironment;

public class DocumentJavaScriptEnvironment extends CommonJavaScriptEnvironment
		{

	public final static String NAME = "document";

	private final static DocumentJavaScriptEnvironment ACTIVE =
			new DocumentJavaScriptEnvironment();

	public static DocumentJavaScriptEnvironment get()
			{
		return ACTIVE;
			}

	@Override
	protected String getName()
			{
		return NAME;
			}

	@Override
	protected void initProtectionEnvironment(IProtectionEnvironment env)
			{
		// execution and Java access for the "document" domain follow the preferences
		env.registerDomainPolicy("document",
				new IProtectionDomainPolicy()
		{
					// Each check reads the preference node again, so committed changes apply to
					// the next check; any permission other than execute or accessLiveConnect is
					// granted.
					public boolean checkPermission(String name,
							IProtectionDomain domain)
							{
						if ("execute".equals(name))
							{
							return isActive();
							}
						else if ("accessLiveConnect"
								.equals(name))
							{
							return isAllowJavaAccess();
							}
						return true;
							}
				});

			}
		}
