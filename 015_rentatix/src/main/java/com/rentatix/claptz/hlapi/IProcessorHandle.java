/*
 * Marker type for handles that wrap a processor, adding nothing to IHandle.
 */
package com.rentatix.claptz.hlapi;

public interface IProcessorHandle extends IHandle {

}
