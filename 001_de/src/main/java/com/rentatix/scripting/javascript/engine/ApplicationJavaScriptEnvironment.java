/*
 * Singleton environment named "application", whose preferences are the "application" child of the
 * shared JavaScript preferences node. When installed, it registers a policy for the "file"
 * protection domain that answers permission checks from those preferences.
 */
package com.rentatix.scripting.javascript.engine;

import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionDomainPolicy;
import de.obvara.scripting.security.IProtectionEnvironment;

public class ApplicationJavaScriptEnvironment extends CommonJavaScriptEnvironment
		{

	public final static String NAME = "application";

	private final static ApplicationJavaScriptEnvironment ACTIVE =
			new ApplicationJavaScriptEnvironment();

	public static ApplicationJavaScriptEnvironment get()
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
		// execution and Java access for the "file" domain follow the preferences
		env.registerDomainPolicy("file",
				new IProtectionDomainPolicy()
		{
					// Each check reads the preference node again, so a committed preferences page
					// applies to the next check without reinstalling; any permission other than
					// execute or accessLiveConnect is granted.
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
