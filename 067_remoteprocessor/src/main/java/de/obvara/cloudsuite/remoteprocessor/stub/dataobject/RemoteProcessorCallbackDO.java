/*
 * Callback part of a job: it adds a free data map to the inherited custom parameters and writes
 * both into IArgs under the prefix it is given.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.dataobject;

import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Map;

/**
 * The data object for a job callback.
 * 
 */
public class RemoteProcessorCallbackDO extends RemoteProcessorDO {

	private Map<String, Object> data = new HashMap<String, Object>();

	public RemoteProcessorCallbackDO() {
		super();
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void putData(String id, Object value) {
		data.put(id, value);
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * Custom parameters go directly under the prefix, and each data entry goes under pre plus
	 * "data.". With the prefix job.callback., an entry id becomes job.callback.data.id. Properties
	 * are not written here.
	 */
	@Override
	protected void toArgs(IArgs args, String pre) {
		super.toArgs(args, pre);

		for (Map.Entry<String, Object> entry : getCustomParameters().entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			args.put(pre + name, value);
		}

		for (Map.Entry<String, Object> entry : getData().entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			args.put(pre + "data." + name, value);
		}
	}

}
