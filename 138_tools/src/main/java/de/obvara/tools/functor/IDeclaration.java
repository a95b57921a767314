package de.obvara.tools.functor;

/**
 * A declaration: something that defines (default) values for a set of arguments.
 */
public interface IDeclaration {

}
