package com.rentatix.application.pdf.annotation.kernel;

/**
 * A context interface that provides access to relevant variables in a form
 * editor handler
 * 
 * 
 */
public interface IAnnotationHandlerContext {

}
