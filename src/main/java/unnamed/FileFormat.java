package unnamed;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * A board file format.
 */
public abstract class FileFormat {
  /**
   * @return The name of the format.
   */
  public abstract String getName();

  /**
   * @return The extension of the format.
   */
  public abstract String getExtension();

  /**
   * @return The reader used to read this format.
   */
  public abstract BoardReader createReader();

  /**
   * @return The writer used to write this format.
   */
  public abstract BoardWriter createWriter();

  /**
   * @return The name of this format followed by the file extension in parentheses.
   */
  public final String getDisplayName() {
    return getName() + " (" + getExtension() + ")";
  }

  public final FormatFileFilter createFilter() {
    return new FormatFileFilter(this);
  }

  /**
   * Swaps a known board extension for this format's, else appends it. For a .brd format "a.brx"
   * becomes "a.brd" and "a.txt" becomes "a.txt.brd". The match is case-sensitive.
   */
  public final File toFormatFile(File file) {
    String newFilename;
    if (FilenameUtils.getExtension(file.getName()).matches(
        "^(brd|brx|xml|s3d|s3dx|srf)$"))
      newFilename =
          FilenameUtils.removeExtension(file.getName()) + getExtension();
    else newFilename = file.getName() + getExtension();
    return new File(file.getParentFile(), newFilename);
  }
}
