package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.annotation.IAnnotationReference;

/**
 * A markup annotation reference, encapsulating a
 * {@link de.obvara.pdf.pd.PDAnnotation}.
 */
public interface IMarkupReference extends IAnnotationReference {

}
