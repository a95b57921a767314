/*
 * Singleton registry of signature container resolvers, filled both by direct registration and from
 * the resolvers extension point. Each getResolvers call runs extension installation again before
 * returning the live list. Each "resolver" element is instantiated and appended through
 * registerResolver, and other element names go to the default handler.
 */
package com.rentatix.security.document.validation;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry for {@link ISignatureContainerResolver} objects.
 * <p>
 * Currently registered extensions are automatically added to the list of
 * {@link ISignatureContainerResolver} managed by the singleton instance.
 * 
 */
public class SignatureContainerResolverRegistry {

	/**
	 * The 'resolver' extension element.
	 */
	public static final String XE_RESOLVER = "resolver"; //$NON-NLS-1$

	public static final String XP_RESOLVERS = "com.rentatix.security.validation.signaturecontainerresolvers"; //$NON-NLS-1$

	/**
	 * Returned directly by getResolvers, so callers see later registrations; duplicate entries are
	 * allowed.
	 */
	private List<ISignatureContainerResolver> resolvers = new ArrayList<ISignatureContainerResolver>();

	private IExtensionPointHandler installResolver = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension extension,
				IElement element) {
			if (XE_RESOLVER.equals(element.getName())) {
				try {
					ISignatureContainerResolver resolver = ElementTools
							.createObject(element,
									ISignatureContainerResolver.class,
									extension.getProvider(), Args.create());
					registerResolver(resolver);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}

	};

	private static final ILogger Log = PACKAGE.Log;

	static private SignatureContainerResolverRegistry Active;

	/**
	 * Lazy initialization without synchronization.
	 */
	public static SignatureContainerResolverRegistry get() {
		if (Active == null) {
			Active = new SignatureContainerResolverRegistry();
		}
		return Active;
	}

	/**
	 * ensure singleton
	 */
	private SignatureContainerResolverRegistry() {
	}

	/**
	 * @return the registered handlers
	 */
	public List<ISignatureContainerResolver> getResolvers() {
		// Extension installation runs on every call, not only the first.
		registerExtensions();
		return resolvers;
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_RESOLVERS, installResolver);
		} catch (InstrumentRegistryException e) {
			// A failure is only logged, and the resolvers registered so far are still returned.
			Log.log(Level.WARN, "error registering extension point '"
					+ XP_RESOLVERS + "'");
		}
	}

	/**
	 * Register an instance of {@link ISignatureContainerResolver}
	 * 
	 * @param resolver
	 */
	public void registerResolver(ISignatureContainerResolver resolver) {
		resolvers.add(resolver);
	}

	/**
	 * Remove a registered instance of {@link ISignatureContainerResolver} if
	 * registered,
	 * 
	 * @param resolver
	 */
	public void unregisterResolver(ISignatureContainerResolver resolver) {
		// List.remove uses equals and removes only the first matching entry; an unregistered
		// resolver is ignored.
		resolvers.remove(resolver);
	}

}
