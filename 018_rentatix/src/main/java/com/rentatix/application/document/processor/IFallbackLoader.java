package com.rentatix.application.document.processor;

/**
 * A Marker interface for the fallback loading mechanism in the document loader.
 */
public interface IFallbackLoader {
}
