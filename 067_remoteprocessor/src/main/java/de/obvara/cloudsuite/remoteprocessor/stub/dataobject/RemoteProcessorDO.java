/*
 * Shared base of the job, document and callback data objects. It holds two mutable maps, one for
 * custom parameters and one for properties, and a toArgs template that flattens an object into an
 * IArgs. The public toArgs starts with an empty prefix, and subclasses override the protected
 * overload to write keys under that prefix.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.dataobject;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Map;

/**
 * The common base of the remote processor data objects.
 * 
 */
public abstract class RemoteProcessorDO {

	private Map<String, Object> customParameters = new HashMap<String, Object>();

	private Map<String, Object> properties = new HashMap<String, Object>();

	public RemoteProcessorDO() {
		super();
	}

	public Object getCustomParameter(String id) {
		return customParameters.get(id);
	}

	public Map<String, Object> getCustomParameters() {
		return customParameters;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String id) {
		return properties.get(id);
	}

	public void putCustomParameter(String id, Object value) {
		customParameters.put(id, value);
	}

	public void putProperty(String id, Object value) {
		properties.put(id, value);
	}

	/**
	 * Replaces the map reference, so later puts go into the caller's map. Passing null makes later
	 * puts throw.
	 */
	public void setCustomParameters(Map<String, Object> customParameters) {
		this.customParameters = customParameters;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * Entry point for serialization. The empty prefix makes the keys of a job start directly with
	 * job. and document.
	 */
	public IArgs toArgs() {
		Args args = Args.create();
		toArgs(args, "");
		return args;
	}

	/**
	 * Writes nothing, so a subclass's super call adds no keys.
	 */
	protected void toArgs(IArgs args, String pre) {

	}

}
