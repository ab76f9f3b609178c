/*
 * Adapts a FileFormat into a Swing file filter that accepts files by the format's extension and is
 * labelled with its display name. getFormat lets callers recover the format behind the filter the
 * user chose.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class FormatFileFilter extends FileFilter {
  private FileFormat format;

  private ExtensionFileFilter filter;

  public FormatFileFilter(FileFormat format) {
    this.format = format;
    this.filter =
        new ExtensionFileFilter(format.getDisplayName(),
            format.getExtension());
  }

  public final FileFormat getFormat() {
    return format;
  }

  @Override
  public final boolean accept(File f) {
    return filter.accept(f);
  }

  @Override
  public final String getDescription() {
    return filter.getDescription();
  }
}
