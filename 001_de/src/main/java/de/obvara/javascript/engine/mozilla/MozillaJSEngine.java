package de.obvara.javascript.engine.mozilla;

import de.obvara.javascript.engine.CommonJSEngine;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.SecurityController;
import org.mozilla.javascript.WrapFactory;

/**
 * The JavaScript engine on Mozilla Rhino: one context factory that sets up every context (wrap
 * factory, security controller, class shutter) and one root scope.
 * <p>
 * Scripts run interpreted, so a security controller is asked for every call into a script that
 * carries a security domain. While Java access is not allowed, the {@link DynamicClassShutter} of
 * each context denies scripts any Java class.
 */
public class MozillaJSEngine extends CommonJSEngine {

	private ContextFactory contextFactory;

	private ScriptableObject rootScope;

	private SecurityController securityController;

	private WrapFactory wrapFactory;

	public MozillaJSEngine() {
		super();
	}

	/**
	 * Run <code>method</code>, a {@link ContextAction}, in a context of this engine.
	 */
	@Override
	public Object call(Object method) {
		// method must be a ContextAction; anything else fails the cast.
		return getContextFactory().call((ContextAction) method);
	}

	/**
	 * Compile the source read from <code>reader</code> into a Rhino
	 * {@link org.mozilla.javascript.Script}; a read failure is thrown as
	 * {@link UncheckedIOException}, a syntax error as Rhino's exception.
	 */
	@Override
	public Object compile(final String identifier, final Reader reader, Object scope, final Object securityDomain) {
		// Line numbers start at 1, so error positions match the source.
		return getContextFactory().call(new ContextAction() {
			@Override
			public Object run(Context cx) {
				try {
					return cx.compileReader(reader, identifier, 1, securityDomain);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		});
	}

	/**
	 * Every context this factory makes gets initContext after Rhino's own setup. Nothing else
	 * creates contexts for the engine.
	 */
	protected ContextFactory createContextFactory() {
		return new ContextFactory() {
			@Override
			protected void onContextCreated(Context cx) {
				super.onContextCreated(cx);
				initContext(cx);
			}
		};
	}

	/**
	 * The scope scripts run in; the standard objects by default.
	 */
	protected ScriptableObject createRootScope(Context context) {
		return context.initStandardObjects();
	}

	/**
	 * The security controller of all contexts, or <code>null</code> for none.
	 */
	protected SecurityController createSecurityController() {
		return null;
	}

	protected WrapFactory createWrapFactory() {
		return new WrapFactory();
	}

	protected synchronized ContextFactory getContextFactory() {
		if (contextFactory == null) {
			// Wrap factory and security controller must exist before the context factory, because
			// initContext reads them for every new context.
			wrapFactory = createWrapFactory();
			securityController = createSecurityController();
			contextFactory = createContextFactory();
		}
		return contextFactory;
	}

	@Override
	public synchronized Object getRootScope() {
		if (rootScope == null) {
			rootScope = (ScriptableObject) getContextFactory().call(new ContextAction() {
				@Override
				public Object run(Context cx) {
					return createRootScope(cx);
				}
			});
		}
		return rootScope;
	}

	protected void initContext(Context cx) {
		// interpreted mode, so the security controller sees the calls into scripts
		cx.setOptimizationLevel(-1);
		cx.setWrapFactory(wrapFactory);
		// With no controller the context keeps Rhino's default.
		if (securityController != null) {
			cx.setSecurityController(securityController);
		}
		// Install the shutter before use. It denies Java classes while Java access is not allowed,
		// and the flag is read when each context is created.
		DynamicClassShutter.set(cx);
		DynamicClassShutter.get(cx).setActive(!isAllowJavaAccess());
	}

}
