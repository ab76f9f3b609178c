package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows the outline of the selected board from above, or
 * "No preview" when there is nothing to show. Password-protected (.brx) files are not opened,
 * so selecting one never asks for a password.
 */
public final class PreviewAccessory extends JComponent {
  private static final int SAMPLES = 100;

  private final ShaperFrame2 frame;

  /** {x, half-width} along the selected board's outline, or null when there is no preview. */
  private double[][] outline;

  private double length;

  public PreviewAccessory(ShaperFrame2 frame, JFileChooser chooser) {
    this.frame = frame;
    setPreferredSize(new Dimension(240, 160));
    chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
        new SelectionListener(this));
  }

  /**
   * Loads the file and keeps its outline; a file that is missing, a directory, a .brx or not a
   * readable board gives no preview.
   */
  final void showFile(File file) {
    outline = null;
    if (file != null && file.isFile() && !file.getName().toLowerCase().endsWith(".brx")) {
      try {
        Board board = new FileBoardLoader(file).load();
        if (board != null) {
          length = board.getLength();
          double[][] points = new double[SAMPLES + 1][];
          for (int i = 0; i <= SAMPLES; i++) {
            double x = length * i / SAMPLES;
            points[i] = new double[] {x, board.widthAt(x)};
          }
          outline = points;
        }
      } catch (Exception e) {
        Application.logger.fine("No preview for " + file + ": " + e);
      }
    }
    repaint();
  }

  /**
   * Draws the outline on both sides of the centre line, scaled to fit, with the board length
   * in the frame's units below it.
   */
  @Override
  protected final void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    FontMetrics fm = g2.getFontMetrics();
    int w = getWidth();
    int h = getHeight();
    double maxHalf = 0;
    if (outline != null) {
      for (double[] p : outline) maxHalf = Math.max(maxHalf, p[1]);
    }
    if (outline == null || length <= 0 || maxHalf <= 0) {
      String text = "No preview";
      g2.drawString(text, (w - fm.stringWidth(text)) / 2, h / 2);
      return;
    }
    double margin = 10;
    double usableH = h - 2 * margin - fm.getHeight();
    double scale = Math.min((w - 2 * margin) / length, usableH / (2 * maxHalf));
    double cx = (w - length * scale) / 2;
    double cy = margin + usableH / 2;
    Path2D.Double path = new Path2D.Double();
    path.moveTo(cx + outline[0][0] * scale, cy - outline[0][1] * scale);
    for (int i = 1; i < outline.length; i++) {
      path.lineTo(cx + outline[i][0] * scale, cy - outline[i][1] * scale);
    }
    for (int i = outline.length - 1; i >= 0; i--) {
      path.lineTo(cx + outline[i][0] * scale, cy + outline[i][1] * scale);
    }
    path.closePath();
    g2.draw(path);
    String text = frame != null ? frame.format(length) : String.format("%.1f cm", length);
    g2.drawString(text, (w - fm.stringWidth(text)) / 2, h - fm.getDescent() - 2);
  }

  /**
   * Shows the chooser's newly selected file in the preview.
   */
  private static final class SelectionListener implements PropertyChangeListener {
    private final PreviewAccessory preview;

    SelectionListener(PreviewAccessory preview) {
      this.preview = preview;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
      preview.showFile((File) evt.getNewValue());
    }
  }
}
