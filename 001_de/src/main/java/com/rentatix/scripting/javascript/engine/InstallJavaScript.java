/*
 * After injection, installs the deferred engine as JSEngine, then registers the document domain's
 * policy.
 */
package com.rentatix.scripting.javascript.engine;

import javax.annotation.PostConstruct;

public class InstallJavaScript
		{
	@PostConstruct
	public void perform()
			{
		JavaScriptEnvironment.get().install();
		DocumentJavaScriptEnvironment.get().install();
			}
		}
