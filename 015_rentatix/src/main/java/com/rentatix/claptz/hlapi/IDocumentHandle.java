/*
 * Marker type for handles that wrap a document, adding nothing to IHandle.
 */
package com.rentatix.claptz.hlapi;

public interface IDocumentHandle extends IHandle {

}
