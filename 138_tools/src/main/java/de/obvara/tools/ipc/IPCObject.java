package de.obvara.tools.ipc;

/**
 * A value that is passed between processes as it is. Converters to
 * {@link IPCObject} (registered with the converter registry) turn local
 * objects into such values, usually an {@link IPCHandle}.
 */
public interface IPCObject {
}
