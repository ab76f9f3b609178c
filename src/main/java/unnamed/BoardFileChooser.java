/*
 * Wraps a Swing file chooser for board files, with a preview accessory bound to the editor. Its
 * filter list is rebuilt each time the application's board observable notifies its observers.
 */
package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.Dimension;

import javax.swing.JFileChooser;

public final class BoardFileChooser {

  public JFileChooser fileChooser;

  public ShaperFrame2 editor;

  public BoardFileChooser(ShaperFrame2 editor) {
    this.editor = editor;
    Application.boardObservable.addObserver(new FilterRefresher(this));

    fileChooser = new JFileChooser();
    fileChooser.setPreferredSize(new Dimension(1024, 600));

    addFileFilters();

    fileChooser.setAccessory(new PreviewAccessory(editor, fileChooser));
  }

  final void addFileFilters() {
    ExtensionFileFilter filter =
        new ExtensionFileFilter("Board Files (*.brd, *.brx)",
            ExtensionFileFilter.BOARD_EXTENSIONS);
    fileChooser.addChoosableFileFilter(filter);

    // The Shape3D, Shape3D X and DSD filters appear only while feature "4" is enabled, so a
    // refresh can add or drop them.
    if (Application.isFeatureEnabled("4")) {
      fileChooser.addChoosableFileFilter(new ExtensionFileFilter(
          "Shape3D Files (*.s3d)", "s3d"));
      fileChooser.addChoosableFileFilter(new ExtensionFileFilter(
          "Shape3D X Files (*.s3dx)", "s3dx"));
      fileChooser.addChoosableFileFilter(new ExtensionFileFilter(
          "DSD Files (*.srf)", "srf"));
    }

    // Selects the accept-all filter, so every file is listed until the user picks a narrower
    // filter.
    fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());
  }
}
