/*
 * Keeps one process-wide list of ISignatureContainerResolver instances. The list is filled both by
 * direct registerResolver calls and by resolver elements installed from the XP_RESOLVERS extension
 * point. getResolvers requests that installation first and then returns the live list itself, so
 * callers see later registrations and removals. The inner handler turns each resolver element into
 * an object and adds it through registerResolver.
 */
package de.obvara.security.processor.validation;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A shared repository to keep all registered {@link ISignatureContainerResolver}.
 */
@SingletonClass
public class SignatureContainerResolverRegistry {

	/**
	 * A {@link ISignatureContainerResolver} extension point element.
	 */
	final public static String XE_RESOLVER = "resolver";

	/**
	 * {@link ISignatureContainerResolver} extension point
	 */
	final public static String XP_RESOLVERS = "com.rentatix.security.validation.signaturecontainerresolvers";

	final private static Logger Log = LoggerFactory.getLogger(SignatureContainerResolverRegistry.class);

	/**
	 * Created eagerly; the private constructor keeps any other instance from being made.
	 */
	private static final SignatureContainerResolverRegistry Active = new SignatureContainerResolverRegistry();

	public static SignatureContainerResolverRegistry get() {
		return Active;
	}

	/**
	 * Plain ArrayList without locking; its order is the order in which SignatureContainerTools
	 * later consults the resolvers.
	 */
	private List<ISignatureContainerResolver> resolvers = new ArrayList<>();

	private IExtensionPointHandler installResolver = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension extension, IElement element) {
			// Only resolver elements are handled here, and any other element falls through to the
			// adapter's default handling. A creation failure is logged and the element skipped, so
			// one bad extension does not stop the others.
			if (XE_RESOLVER.equals(element.getName())) {
				try {
					ISignatureContainerResolver object = ElementTools.createObject(element,
							ISignatureContainerResolver.class, extension.getProvider(), Args.create());
					registerResolver(object);
				} catch (ObjectCreationException e) {
					// error to the log
					String msg = "error installing extension";
					log(SignatureContainerResolverRegistry.Log, Level.ERROR, extension, element, msg, e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}

	};

	private SignatureContainerResolverRegistry() {
	}

	/**
	 * Triggers extension point handling registry and return a list of registered {@link ISignatureContainerResolver}.
	 */
	public List<ISignatureContainerResolver> getResolvers() {
		// Installation is requested on every call before the shared list is returned.
		registerExtensions();
		return resolvers;
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_RESOLVERS, installResolver);
		} catch (InstrumentRegistryException e) {
			// A registry failure is only logged as a warning, and the resolvers already in the
			// list are still returned.
			Log.warn("error registering extension point '" + XP_RESOLVERS + "'");
		}
	}

	public void registerResolver(ISignatureContainerResolver resolver) {
		resolvers.add(resolver);
	}

	public void unregisterResolver(ISignatureContainerResolver resolver) {
		// Removes the first entry equal to the given resolver, and does nothing if it is absent.
		resolvers.remove(resolver);
	}

}
