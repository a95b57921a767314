/*
 * Wraps an implementation object; release drops the reference, so later getImpl calls return null.
 */
package com.rentatix.claptz.hlapi;

public class CommonHandle implements IHandle {

	private Object impl;

	public CommonHandle(Object impl) {
		this.impl = impl;
	}

	protected Object getImpl() {
		return impl;
	}

	protected void release() {
		impl = null;
	}
}
