/*
 * Empty IAnnotationHandlerContext implementation with no state or behavior.
 */
package com.rentatix.application.pdf.annotation.kernel;

public class AnnotationHandlerContext implements IAnnotationHandlerContext {
}
