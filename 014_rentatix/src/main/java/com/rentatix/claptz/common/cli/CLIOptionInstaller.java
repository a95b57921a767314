package com.rentatix.claptz.common.cli;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.cli.CLIOptionDescriptorRegistry;
import de.obvara.tools.cli.ICLIOptionDescriptor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Installs the command line options declared as "option" elements of an extension (the class of
 * an option processor, see {@link de.obvara.tools.cli.CommonCLIOptionProcessor}) and registers
 * them with the {@link CLIOptionDescriptorRegistry}; deleting the element unregisters the option.
 */
public class CLIOptionInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Extension element declaring an option processor.
	 */
	public static final String XE_OPTION = "option"; //$NON-NLS-1$

	/**
	 * The extension point of the command line options.
	 */
	public static final String XP_OPTIONS = "com.rentatix.claptz.cli.options"; //$NON-NLS-1$

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (XE_OPTION.equals(element.getName())) {
			String className = element.attributeValue(ElementTools.ATTR_CLASS, null);
			for (ICLIOptionDescriptor descriptor : CLIOptionDescriptorRegistry.get()
					.getOptionDescriptors()) {
				if (descriptor.getClass().getName().equals(className)) {
					CLIOptionDescriptorRegistry.get().unregisterDescriptor(descriptor);
					return descriptor;
				}
			}
			return null;
		}
		return super.basicInstallDelete(extension, element);
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_OPTION.equals(element.getName())) {
			try {
				ICLIOptionDescriptor descriptor = ElementTools.createObject(element,
						ICLIOptionDescriptor.class, extension.getProvider(), Args.create());
				CLIOptionDescriptorRegistry.get().registerDescriptor(descriptor);
				return descriptor;
			} catch (ObjectCreationException e) {
				// An option that cannot be created is logged and skipped; the other options of
				// the extension still install.
				log(Log, Level.SEVERE, extension, element, "error installing extension", e); //$NON-NLS-1$
			}
			return null;
		}
		return super.basicInstallInsert(extension, element);
	}
}
