/*
 * A handler registry that fills itself from plugin extensions on demand: each call to
 * getAnnotationHandlers or lookupAnnotationHandler first runs registerExtensions, which installs
 * the extensions of the configured extension point through the installer, and only then defers to
 * the inherited lookup. The installer turns each "annotationhandler" element into an
 * IAnnotationHandler and registers it; any other element goes to the adapter's default handling.
 * Constructing an instance makes it the global registry through AnnotationHandlerRegistry.set.
 * Both lookups are synchronized, so installation and lookup on one instance do not interleave.
 */
package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.pdf.cos.COSName;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * A registry for IAnnotationHandlers
 * 
 * <p>
 * The {@link DeferredAnnotationHandlerRegistry} installs the
 * IAnnotationHandlers registered as plugin extensions on access.
 * 
 * 
 */
public class DeferredAnnotationHandlerRegistry extends StandardAnnotationHandlerRegistry {

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * The extension definition.
	 * 
	 */
	public static final String XE_ANNOTATIONHANDLER = "annotationhandler";

	/**
	 * The unique ID of the extension point.
	 * 
	 */
	public static final String XP_ANNOTATIONHANDLERS = "com.rentatix.application.pdf.annotationhandlers";

	private String extensionPointId;

	private IExtensionPointHandler installer = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension, IElement e) {
			if (XE_ANNOTATIONHANDLER.equals(e.getName())) {
				try {
					IAnnotationHandler oh = ElementTools.createObject(e, IAnnotationHandler.class,
							extension.getProvider(), Args.create());
					registerAnnotationHandler(oh);
				} catch (ObjectCreationException ex) {
					// A handler that cannot be created is logged and skipped, so one broken
					// extension does not stop the others from installing.
					log(Log, Level.SEVERE, extension, e, "error installing extension", ex);
				}
				return null;
			}
			return super.basicInstallInsert(extension, e);
		}
	};

	public DeferredAnnotationHandlerRegistry() {
		this(XP_ANNOTATIONHANDLERS);
	}

	public DeferredAnnotationHandlerRegistry(String extensionPointId) {
		AnnotationHandlerRegistry.set(this);
		this.extensionPointId = extensionPointId;
	}

	@Override
	synchronized public IAnnotationHandler[] getAnnotationHandlers() {
		registerExtensions();
		return super.getAnnotationHandlers();
	}

	@Override
	synchronized public IAnnotationHandler lookupAnnotationHandler(COSName annotationType) {
		registerExtensions();
		return super.lookupAnnotationHandler(annotationType);
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), extensionPointId, installer);
		} catch (InstrumentRegistryException e) {
			// Only a warning is logged; the lookup then continues with whatever handlers are
			// already registered.
			Log.log(Level.WARN, "error registering extension point '" + extensionPointId + "'");
		}
	}
}
