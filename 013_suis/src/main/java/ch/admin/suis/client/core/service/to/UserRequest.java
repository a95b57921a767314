/*
 * Bundles a root entry tree, a chosen file and a language, all fixed at construction, with user
 * name and organisation set afterwards through setters.
 */
package ch.admin.suis.client.core.service.to;

import java.io.File;

public class UserRequest {

  private File    chosenFile;

  private String  language;

  private PdfEntry rootNode;

  /**
   * Stays null until setUserName is called, as does userOrg until setUserOrg.
   */
  private String  userName;

  private String  userOrg;

  public UserRequest(PdfEntry rootNode, File chosenFile, String language) {
    this.rootNode = rootNode;
    this.chosenFile = chosenFile;
    this.language = language;
  }

  public File getChosenFile() {
    return chosenFile;
  }

  public String getLanguage() {
    return language;
  }

  public PdfEntry getRootNode() {
    return rootNode;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserOrg() {
    return userOrg;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setUserOrg(String userOrg) {
    this.userOrg = userOrg;
  }

}
