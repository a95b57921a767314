package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * The options known to the program; option processors (see
 * {@link CommonCLIOptionProcessor}) are registered here as well.
 */
public class CLIOptionDescriptorRegistry {

	/**
	 * The single registry of the program; the constructor is protected so subclasses can exist,
	 * but get() always answers this one instance.
	 */
	private static final CLIOptionDescriptorRegistry ACTIVE = new CLIOptionDescriptorRegistry();

	public static CLIOptionDescriptorRegistry get() {
		return ACTIVE;
	}

	private final List<ICLIOptionDescriptor> descriptors = new ArrayList<>();

	protected CLIOptionDescriptorRegistry() {
		super();
	}

	/**
	 * Answers a new array, so callers can iterate it while others register or unregister
	 * descriptors.
	 */
	public synchronized ICLIOptionDescriptor[] getOptionDescriptors() {
		return descriptors.toArray(new ICLIOptionDescriptor[descriptors.size()]);
	}

	/**
	 * Duplicates are kept; lookupProcessor in CLIProcessor uses the first matching one.
	 */
	public synchronized void registerDescriptor(ICLIOptionDescriptor descriptor) {
		descriptors.add(descriptor);
	}

	public synchronized void unregisterDescriptor(ICLIOptionDescriptor descriptor) {
		descriptors.remove(descriptor);
	}
}
