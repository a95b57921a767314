/*
 * Common marker type for the opaque handles the high-level API creates.
 */
package com.rentatix.claptz.hlapi;

public interface IHandle {

}
