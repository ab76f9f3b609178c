/*
 * Keeps a BoardFileChooser's filter list in step with the application by clearing every choosable
 * filter on each notification.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

import javax.swing.filechooser.FileFilter;

/**
 * Rebuilds the chooser's {@link FileFilter}s whenever the observed state changes.
 */
final class FilterRefresher implements Observer {
  private BoardFileChooser owner;

  FilterRefresher(BoardFileChooser owner) {
    this.owner = owner;
  }

  @Override
  public final void update(Observable o, Object arg) {
    for (FileFilter filter : owner.fileChooser.getChoosableFileFilters())
      owner.fileChooser.removeChoosableFileFilter(filter);
    // addFileFilters checks the feature flag again and reselects accept-all, so the list matches
    // the current setting.
    owner.addFileFilters();
  }
}
