/*
 * A package-level class with no members and only a private constructor.
 */
package ch.admin.suis.client.core.service;

class PACKAGE {

  private PACKAGE() {
  }

}
