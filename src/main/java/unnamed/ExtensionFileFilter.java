package unnamed;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Accepts directories and files whose extension is one of the given ones. Extensions may be
 * given with or without the leading dot ("brd" or ".brd") and match regardless of case.
 */
public final class ExtensionFileFilter extends FileFilter {
  /** The extensions of the program's own board files. */
  public static final String[] BOARD_EXTENSIONS = {"brd", "brx"};

  private final String description;

  /** Lower case, without the dot. */
  private final String[] extensions;

  public ExtensionFileFilter(String description, String... extensions) {
    this.description = description;
    this.extensions = new String[extensions.length];
    for (int i = 0; i < extensions.length; i++) {
      String e = extensions[i].startsWith(".") ? extensions[i].substring(1) : extensions[i];
      this.extensions[i] = e.toLowerCase(Locale.ROOT);
    }
  }

  @Override
  public final boolean accept(File f) {
    if (f.isDirectory()) return true;
    String ext = FilenameUtils.getExtension(f.getName()).toLowerCase(Locale.ROOT);
    for (String e : extensions) {
      if (e.equals(ext)) return true;
    }
    return false;
  }

  @Override
  public final String getDescription() {
    return description;
  }
}
