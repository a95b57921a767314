package ch.admin.suis.validator.rest.to;

/**
 * Package placeholder class; not instantiable.
 */
class PACKAGE {
	/**
	 * Private so the class cannot be instantiated.
	 */
	private PACKAGE() { }
}
