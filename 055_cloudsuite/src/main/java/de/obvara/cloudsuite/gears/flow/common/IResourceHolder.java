package de.obvara.cloudsuite.gears.flow.common;

import java.util.List;

/**
 * Responsible to acquire and guard a synchronous locked resources. The
 * resources can be any well know artifact (document, profile, certificate etc).
 * <p>
 * Each {@link IResourceHolder} is responsible to produce a handle which
 * describes the resource to use. This handle must unique within one flow.
 * <p>
 * Within the flow scope, one resource can be used by on {@link Action} (and all
 * its nested {@link Action}) only. Any other attempt to create or acquire
 * a resource within this flow must fail.
 * <p>
 * When possible, an {@link IResourceHolder} must throw a
 * {@link ResourceInUseException} to indicate that the conflicting resource is
 * already in use in this flow.
 */
public interface IResourceHolder {

	public List<Object> getResources();
}
