package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys of the slice editor: Right or Page Down next slice, Left or Page Up previous slice, Ctrl+Z
 * undo, Ctrl+Y redo, I or Insert inserts a slice at the marker, Delete removes the selected slice,
 * Z starts zoom mode and Escape goes back to normal mode. A handled key is consumed.
 */
final class ShortcutKeyListener extends KeyAdapter {
  private final SliceEditorPanel panel;

  ShortcutKeyListener(SliceEditorPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void keyPressed(KeyEvent e) {
    final Command command = commandFor(e.getKeyCode(), e.isControlDown());
    if (command == null)
      return;
    e.consume();
    Commands.run(command, panel);
  }

  /**
   * The command a key starts, or null for keys without one.
   */
  static Command commandFor(int keyCode, boolean control) {
    if (control) {
      if (keyCode == KeyEvent.VK_Z)
        return Command.UNDO;
      if (keyCode == KeyEvent.VK_Y)
        return Command.REDO;
      return null;
    }
    switch (keyCode) {
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_PAGE_DOWN:
        return Command.NEXT_SLICE;
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_PAGE_UP:
        return Command.PREVIOUS_SLICE;
      case KeyEvent.VK_I:
      case KeyEvent.VK_INSERT:
        return Command.INSERT_SLICE;
      case KeyEvent.VK_DELETE:
        return Command.REMOVE_SLICE;
      case KeyEvent.VK_Z:
        return Command.ZOOM;
      case KeyEvent.VK_ESCAPE:
        return Command.NORMAL_MODE;
      default:
        return null;
    }
  }
}
