/*
 * Processor handle that only wraps its object; release just clears the reference.
 */
package com.rentatix.claptz.hlapi;

public class ProcessorHandle extends CommonHandle implements IProcessorHandle {

	public ProcessorHandle(Object impl) {
		super(impl);
	}
}
