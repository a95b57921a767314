/*
 * Acts as a root widget definition container that fills itself from extensions on the first call
 * to getWidgetDefinition or getWidgetDefinitions. Installation first processes the widgets
 * extension point. There, each extension gets its own StandardWidgetDefinitionFactory, which
 * builds, updates and removes definitions from "widget" elements, and "widgets" elements name
 * factories that add whole definition trees. Afterwards the configurators extension point runs
 * each configured IWidgetDefinitionConfigurator against this registry, so configurators see the
 * definitions installed by the first pass.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * This registry allows for the registration of {@link IWidgetDefinition}
 * extensions. The extensions are installed lazily on the first access to the
 * widget definitions.
 */
public class DeferredWidgetDefinitionRegistry extends WidgetDefinition {

	/**
	 * Key under which each widgets extension keeps its own definition factory between install,
	 * element insertion and uninstall.
	 */
	final private static Attribute ATTR_WIDGETFACTORY = new Attribute(
			"widgetFactory");

	private static ILogger Log = PACKAGE.Log;

	/** Widget Definition Element */
	public final static String XE_WIDGET = "widget";

	/** Widget Definition Configurator Element */
	public final static String XE_WIDGET_CONFIGURATOR = "widgetconfigurator";

	/** Widget Definition Factory Element */
	public final static String XE_WIDGETS = "widgets";

	/** Extension point com.rentatix.claptz.widget.widgetconfigurators */
	final public static String XP_WIDGET_CONFIGURATORS = "com.rentatix.claptz.widget.widgetconfigurators";

	/** Extension point com.rentatix.claptz.widget.widgets */
	final public static String XP_WIDGETS = "com.rentatix.claptz.widget.widgets";
	/**
	 * Guards registerExtensions so installation happens at most once per registry.
	 */
	private boolean initialized = false;

	private IExtensionPointHandler installerWidgetConfigurators = new ExtensionPointHandlerAdapter() {

		protected Object basicInstallInsert(IExtension extension,
				IElement element) {
			// Configurators are created and applied immediately. The created object is not kept,
			// and null is returned for the element.
			if (XE_WIDGET_CONFIGURATOR.equals(element.getName())) {
				try {
					IWidgetDefinitionConfigurator widgetConfigurator = ElementTools
							.createObject(element,
									IWidgetDefinitionConfigurator.class,
									extension.getProvider(), Args.create());
					widgetConfigurator
							.configureWidgetDefinitions(DeferredWidgetDefinitionRegistry.this);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
			} else {
				return super.basicInstallInsert(extension, element);
			}
			return null;
		}

	};

	private final IExtensionPointHandler installerWidgets = new ExtensionPointHandlerAdapter() {

		protected void basicInstall(IExtension extension) {
			// One factory per extension, with the extension's provider as context, so the
			// definitions created for it can be found again on uninstall.
			StandardWidgetDefinitionFactory widgetFactory = new StandardWidgetDefinitionFactory();
			try {
				widgetFactory.setContext(extension.getProvider());
			} catch (ConfigurationException e) {
				// configuration cannot fail here...
			}
			widgetFactory.setActionRegistry(ActionRegistry.get());
			widgetFactory
					.setWidgetRegistry(DeferredWidgetDefinitionRegistry.this);
			// Stored before super.basicInstall runs, so element handling reached from it can fetch
			// the factory from the extension.
			extension.setAttribute(ATTR_WIDGETFACTORY, widgetFactory);
			super.basicInstall(extension);
		}

		protected Object basicInstallDelete(IExtension extension,
				IElement element) {
			if (XE_WIDGET.equals(element.getName())) {
				try {
					// The lookup path is the register attribute if present, otherwise parent and
					// id joined by a slash, or the id alone. For parent "toolbar" and id "save",
					// the path is "toolbar/save".
					String path = element.attributeValue("register", null);
					if (path == null) { // if no register try to build one with
										// any parent attribute
						String parent = element.attributeValue("parent", null);
						if (parent == null) {
							path = element.attributeValue("id", null);
						} else {
							path = parent
									+ "/"
									+ element.attributeValue(
											"id", null);
						}
					}
					// getWidgetDefinition first calls registerExtensions, which returns at once
					// once initialized is set.
					IWidgetDefinition widgetDefinition = getWidgetDefinition(path);
					if (widgetDefinition == null) {
						return null;
					}
					// Removal precedes disposal, so the registry no longer hands out a definition
					// that is being disposed.
					removeWidgetDefinition(widgetDefinition);
					widgetDefinition.dispose();
					return widgetDefinition;
				} catch (Exception e) {
					log(Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
			} else {
				return super.basicInstallDelete(extension, element);
			}
			return null;
		}

		protected Object basicInstallInsert(IExtension extension,
				IElement element) {
			if (XE_WIDGET.equals(element.getName())) {
				StandardWidgetDefinitionFactory factory = (StandardWidgetDefinitionFactory) extension
						.getAttribute(ATTR_WIDGETFACTORY);
				try {
					// Uses the per-extension factory stored by basicInstall, which was given this
					// registry as its widget registry.
					factory.createWidgetDefinition(element);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
			} else if (XE_WIDGETS.equals(element.getName())) {
				try {
					// A widgets element names an IWidgetDefinitionsFactory class that receives
					// this registry and adds definitions to it directly.
					IWidgetDefinitionsFactory widgetFactory = ElementTools
							.createObject(element,
									IWidgetDefinitionsFactory.class,
									extension.getProvider(), Args.create());
					widgetFactory
							.createWidgetDefinitions(DeferredWidgetDefinitionRegistry.this);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
			} else {
				return super.basicInstallInsert(extension, element);
			}
			return null;
		}

		protected Object basicInstallUpdate(IExtension extension,
				IElement element) {
			if (XE_WIDGET.equals(element.getName())) {
				IWidgetDefinition widgetDefinition;
				try {
					String path = element.attributeValue("register", null);
					if (path == null) { // if no register try to build one with
										// any parent attribute
						String parent = element.attributeValue("parent", null);
						if (parent == null) {
							path = element.attributeValue("id", null);
						} else {
							path = parent
									+ "/"
									+ element.attributeValue(
											"id", null);
						}
					}
					widgetDefinition = getWidgetDefinition(path);
					// A missing definition, or one that cannot be reconfigured from an element, is
					// left unchanged and null is returned.
					if (!(widgetDefinition instanceof IElementConfigurable)) {
						return null;
					}
					((IElementConfigurable) widgetDefinition).configure(element);
					return widgetDefinition;
				} catch (Exception e) {
					log(Log, Level.SEVERE, extension, element,
							"error installing extension", e);
				}
			} else {
				return super.basicInstallUpdate(extension, element);
			}
			return null;
		}

		protected void basicUninstall(IExtension extension) {
			// Uninstall disposes every definition the extension's factory reports, without calling
			// the inherited uninstall. An extension with no stored factory is ignored.
			StandardWidgetDefinitionFactory factory = (StandardWidgetDefinitionFactory) extension
					.getAttribute(ATTR_WIDGETFACTORY);
			if (factory == null) {
				return;
			}
			for (IWidgetDefinition widget : factory.getWidgets()) {
				widget.dispose();
			}
		}

	};

	public DeferredWidgetDefinitionRegistry() {
		super(null);
	}

	/*
	 * @see
	 * com.rentatix.claptz.common.widget.WidgetDefinition#getWidgetDefinition
	 * (java.lang.String)
	 */
	public IWidgetDefinition getWidgetDefinition(String registerName) {
		// Every lookup first triggers the one-time extension installation.
		registerExtensions();
		return super.getWidgetDefinition(registerName);
	}

	/*
	 * @see
	 * com.rentatix.claptz.common.widget.WidgetDefinition#getWidgetDefinitions()
	 */
	public IWidgetDefinition[] getWidgetDefinitions() {
		registerExtensions();
		return super.getWidgetDefinitions();
	}

	/**
	 * Synchronized so that concurrent first lookups install the extensions only once. The flag is
	 * set before installing, so lookups made by installers and configurators on the same thread
	 * see the definitions installed so far instead of starting installation again.
	 */
	protected synchronized void registerExtensions() {
		try {
			if (initialized) {
				return;
			}
			initialized = true;
			// Widgets are installed before configurators so that configurators can find and
			// deactivate the definitions the widget extensions registered.
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_WIDGETS, installerWidgets);
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_WIDGET_CONFIGURATORS, installerWidgetConfigurators);
		} catch (InstrumentRegistryException e) {
			// A registry failure is logged and not retried, since initialized stays true.
			PACKAGE.Log.log(Level.WARN,
					"error registering extension point 'com.rentatix.claptz.widget.widgets'");
		}

	}

}
