/*
 * IJSEngine that delays creating its underlying ScriptingJSEngine until the first call, compile or
 * getRootScope request. On that creation it copies the current Java-access flag onto the new
 * engine and runs each "initializer" element contributed to the initializers extension point,
 * built as an IFunctor and performed with its extension. The Java-access flag lives here, so it
 * can be set before the engine exists and is forwarded once it does. Every delegating method goes
 * through baseEngine(), which is where the shared engine is created.
 */
package com.rentatix.scripting.javascript.engine;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.javascript.engine.CommonJSEngine;
import de.obvara.javascript.engine.IJSEngine;
import de.obvara.scripting.javascript.mozilla.ScriptingJSEngine;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.Reader;

public class DeferredJavaScriptEngine implements IJSEngine
		{
	private static final ILogger Log = PACKAGE.Log;

	public final static String XP_INITIALIZER = "com.rentatix.scripting.javascript.initializers";

	public final static String XE_INITIALIZER = "initializer";

	private CommonJSEngine baseEngine;

	/**
	 * Acts only on elements named initializer: each is built as an IFunctor with the extension's
	 * provider and performed with the extension as its argument. An exception is logged with the
	 * extension and element and not rethrown, so baseEngine() still returns. Other element names
	 * get the adapter's default handling.
	 */
	private IExtensionPointHandler installerInitializer = new ExtensionPointHandlerAdapter()
	{
		@Override
		protected Object basicInstallInsert(IExtension extension,
				IElement extensionElement)
				{
			String elementName = extensionElement.getName();
			if (XE_INITIALIZER.equals(elementName))
				{
				try
					{
					IFunctor initializer = ElementTools
							.createObject(extensionElement, IFunctor.class,
									extension.getProvider(), Args.create());
					initializer.perform(FunctorCall.noargs(extension));
					}
				catch (Exception e)
					{
					log(Log, Level.SEVERE, extension, extensionElement,
							"error installing extension", e);
					}
				return null;
				}
			return super.basicInstallInsert(extension, extensionElement);
				}
	};

	/**
	 * Synchronized, so concurrent first callers get one engine and initializers run once. The
	 * field is set before initializers run, so an initializer that uses this engine on the same
	 * thread re-enters the lock and gets that engine instead of creating another.
	 */
	private synchronized CommonJSEngine baseEngine()
			{
		if (baseEngine == null)
			{
			baseEngine = new ScriptingJSEngine();
			baseEngine.setAllowJavaAccess(isAllowJavaAccess());
			try
				{
				InstrumentTools.installExtensions(
						InstrumentRegistry.get(), XP_INITIALIZER,
						installerInitializer);
				}
			catch (InstrumentRegistryException e)
				{
				// If the extension point cannot be registered, the engine is still kept and
				// returned, without initializers.
				Log.log(Level.WARN, "error registering extension point '"
						+ XP_INITIALIZER + "'");
				}
			}
		return baseEngine;
			}

	/**
	 * Defaults to true; the engine reads it once when created and later changes reach it through
	 * setAllowJavaAccess.
	 */
	private boolean allowJavaAccess = true;

	public DeferredJavaScriptEngine()
			{
		super();
			}

	public Object call(Object arguments)
			{
		return baseEngine().call(arguments);
			}

	public Object compile(String name, Reader reader, Object scope, Object modes)
			{
		return baseEngine().compile(name, reader, scope, modes);
			}

	public Object getRootScope()
			{
		return baseEngine().getRootScope();
			}

	public boolean isAllowJavaAccess()
			{
		return allowJavaAccess;
			}

	/**
	 * Before the engine exists only the field changes, and creation picks it up; afterwards the
	 * engine is updated as well.
	 */
	public void setAllowJavaAccess(boolean allowJavaAccess)
			{
		this.allowJavaAccess = allowJavaAccess;
		if (baseEngine != null)
			{
			baseEngine.setAllowJavaAccess(allowJavaAccess);
			}
			}
		}
