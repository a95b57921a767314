/*
 * Marker type for container processors that validate the signature container.
 */
package com.rentatix.security.app.validation;

public interface ISignatureContainerValidator extends ISignatureContainerProcessor {
}
