package com.rentatix.claptz.application.model;

import de.obvara.processor.model.IProcessor;

/**
 * A conceptual "main" object for an application.
 * 
 * 
 */
public interface IApplicationSubject<R> extends IProcessor<R> {
}
