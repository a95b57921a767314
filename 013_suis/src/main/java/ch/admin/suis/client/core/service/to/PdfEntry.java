/*
 * Models a tree of named entries, each flagged as a file or not, where addChild links a child to
 * its parent so that content and traversal work both downward and upward. Child entries without
 * their own byte content take it from the nearest ancestor that has some. processNodes and print
 * each walk the tree depth-first with an explicit stack and a seen set, so an entry reachable
 * twice is handled once. processNodes stamps every reached entry with a derived file name and the
 * given client, and print writes an indented outline to standard output.
 */
package ch.admin.suis.client.core.service.to;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

public class PdfEntry {

  private static class PdfEntryWithIndent {
    private PdfEntry entry;
    private String   indent;

    public PdfEntryWithIndent(PdfEntry entry, String indent) {
      this.entry = entry;
      this.indent = indent;
    }

    public PdfEntry getEntry() {
      return entry;
    }

    public String getIndent() {
      return indent;
    }
  }

  /**
   * Identity-based seen set, since equals is not overridden, stops shared children or cycles from
   * being processed twice; an entry named "a" gets the file name "Signature a.pdf".
   */
  public static void processNodes(PdfEntry root, String chosenClient) {
    Set<PdfEntry> seen = new HashSet<>();
    Stack<PdfEntry> stack = new Stack<>();
    stack.add(root);
    while (!stack.isEmpty()) {
      PdfEntry pdfEntry = stack.pop();
      if (seen.contains(pdfEntry)) {
        continue;
      }
      seen.add(pdfEntry);
      // Children are pushed before this entry is stamped, and because the stack is
      // last-in-first-out the last added child is processed first.
      pdfEntry.getChildren().forEach(stack::add);
      pdfEntry.setChosenFileName("Signature " + pdfEntry.getName() + ".pdf");
      pdfEntry.setChosenClient(chosenClient);
    }
  }

  /**
   * New entries start checked, and file entries stay that way because setCheck ignores them.
   */
  private boolean         check    = true;

  private List<PdfEntry>       children = new ArrayList<>();

  private String          chosenClient;

  private String          chosenFileName;

  private boolean         file;

  private byte[]          filePart;

  private String          name;

  private PdfEntry parent;

  /**
   * The file argument is stored as the entry's file flag.
   */
  public PdfEntry(String name, boolean file) {
    this.name = Objects.requireNonNull(name);
    this.file = file;
  }

  /**
   * The null check runs before the child is stored or linked, so a null child leaves the list
   * unchanged.
   */
  public void addChild(PdfEntry child) {
    children.add(Objects.requireNonNull(child));
    child.setParent(this);
  }

  public List<PdfEntry> getChildren() {
    return children;
  }

  public String getChosenClient() {
    return chosenClient;
  }

  public String getChosenFileName() {
    return chosenFileName;
  }

  @Deprecated
  public String getChosenMandant() {
    return getChosenClient();
  }

  public byte[] getFilePart() {
    // Falls back up the parent chain: a child with no content returns its parent's, recursively,
    // and a root with no content returns null.
    if (filePart == null && parent != null) {
      return parent.getFilePart();
    }
    return filePart;
  }

  public String getName() {
    return name;
  }

  public PdfEntry getParent() {
    return parent;
  }

  public boolean isCheck() {
    return check;
  }

  public boolean isFile() {
    return file;
  }

  /**
   * Prints the tree under this entry, one name per line.
   */
  public void print() {
    Set<PdfEntry> seen = new HashSet<>();
    Stack<PdfEntryWithIndent> stack = new Stack<>();
    stack.add(new PdfEntryWithIndent(this, ""));
    while (!stack.isEmpty()) {
      PdfEntryWithIndent pdfEntryWithIndent = stack.pop();
      PdfEntry pdfEntry = pdfEntryWithIndent.getEntry();
      String indent = pdfEntryWithIndent.getIndent();
      if (seen.contains(pdfEntry)) {
        continue;
      }
      seen.add(pdfEntry);
      // Each level adds three spaces to its parent's indent, so a grandchild line starts with six
      // spaces; siblings print in reverse order of addition.
      pdfEntry.getChildren().forEach(child -> stack.add(new PdfEntryWithIndent(child, indent + "   ")));
      System.out.print(indent);
      System.out.println(pdfEntry.getName());
    }

  }

  public void setCheck(boolean check) {
    // Entries flagged as files ignore this call and keep their current check value.
    if (file) {
      return;
    }
    this.check = check;
  }

  public void setChosenClient(String chosenMandator) {
    this.chosenClient = chosenMandator;
  }

  public void setChosenFileName(String chosenFileName) {
    this.chosenFileName = chosenFileName;
  }

  @Deprecated
  public void setChosenMandant(String chosenMandator) {
    setChosenClient(chosenMandator);
  }

  public void setFilePart(byte[] newContent) {
    filePart = newContent;
  }

  public void setParent(PdfEntry parent) {
    this.parent = parent;
  }

}
