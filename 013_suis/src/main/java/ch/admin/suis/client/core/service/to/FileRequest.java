/*
 * Holds a file together with a client string; the constructor's mandator argument becomes the
 * client, which the deprecated getMandant also returns.
 */
package ch.admin.suis.client.core.service.to;

import java.io.File;

public class FileRequest {

  private String client;

  private File   file;

  public FileRequest(File file, String mandator) {
    this.file = file;
    this.client = mandator;
  }

  public String getClient() {
    return client;
  }

  public File getFile() {
    return file;
  }

  @Deprecated
  public String getMandant() {
    return getClient();
  }

}
