package hui.surf.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import unnamed.Application;
import unnamed.Board;
import unnamed.BoardFileChooser;
import unnamed.Command;
import unnamed.Commands;
import unnamed.FileBoardLoader;
import unnamed.FileFormat;
import unnamed.History;
import unnamed.LengthUnit;
import unnamed.Slice;
import unnamed.SliceEditorPanel;
import unnamed.UnitFormat;

/**
 * The main window of Wave Forge: the slice editor in the centre, a status line at the bottom and
 * the menus that reach every job of the editor. It holds the board being edited (null until one
 * is opened) and the view settings the editor reads: units, mode, show flags and background image.
 * The model fires "newBoardSet", "ghostBoardChanged" and "boardLengthModified" with this frame as
 * the source.
 */
public class ShaperFrame2 extends JFrame {

    /** What a press and drag in the slice editor does. */
    public enum Mode {
        NORMAL, ZOOM, ADD_POINT, ADD_GUIDE_POINT
    }

    private final PropertyChangeSupport model = new PropertyChangeSupport(this);
    private final JLabel status = new JLabel("Open a board with File > Open.");
    private final Map<Command, AbstractButton> items = new EnumMap<Command, AbstractButton>(Command.class);
    private final History history;
    private final SliceEditorPanel slicePanel;

    private Board board;
    private File file;
    private boolean changed;
    private LengthUnit units = LengthUnit.CM;
    private Mode mode = Mode.NORMAL;
    private Image backgroundImage;
    private BoardFileChooser boardFileChooser;
    private boolean showCursor = true;
    private boolean showCurves;
    private boolean showGhost = true;
    private boolean showHeight;
    private boolean showMirror;
    private boolean showDimensions;
    private boolean showRails;

    public ShaperFrame2() {
        super("Wave Forge");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        history = new History(this);
        slicePanel = new SliceEditorPanel(this, 1);
        status.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        getContentPane().add(slicePanel, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        setJMenuBar(createMenus());
        setSize(1200, 800);
        updateTitle();
    }

    private JMenuBar createMenus() {
        JMenuBar bar = new JMenuBar();

        JMenu file = new JMenu("File");
        add(file, new JMenuItem(), Command.OPEN);
        add(file, new JMenuItem(), Command.OPEN_GHOST);
        add(file, new JMenuItem(), Command.SAVE_AS);
        file.addSeparator();
        add(file, new JMenuItem(), Command.BACKGROUND_IMAGE);
        bar.add(file);

        JMenu edit = new JMenu("Edit");
        add(edit, new JMenuItem(), Command.UNDO);
        add(edit, new JMenuItem(), Command.REDO);
        edit.addSeparator();
        add(edit, new JMenuItem(), Command.INSERT_SLICE);
        add(edit, new JMenuItem(), Command.INSERT_GHOST_SLICE);
        add(edit, new JMenuItem(), Command.REMOVE_SLICE);
        add(edit, new JMenuItem(), Command.MOVE_SLICE);
        edit.addSeparator();
        add(edit, new JMenuItem(), Command.BOARD_LENGTH);
        bar.add(edit);

        JMenu view = new JMenu("View");
        JMenu show = new JMenu("Show");
        add(show, new JCheckBoxMenuItem("", showCursor), Command.SHOW_CURSOR);
        add(show, new JCheckBoxMenuItem("", showCurves), Command.SHOW_CURVES);
        add(show, new JCheckBoxMenuItem("", showGhost), Command.SHOW_GHOST);
        add(show, new JCheckBoxMenuItem("", showHeight), Command.SHOW_HEIGHT);
        add(show, new JCheckBoxMenuItem("", showMirror), Command.SHOW_MIRROR);
        add(show, new JCheckBoxMenuItem("", showDimensions), Command.SHOW_DIMENSIONS);
        add(show, new JCheckBoxMenuItem("", showRails), Command.SHOW_RAILS);
        view.add(show);
        add(view, new JCheckBoxMenuItem(), Command.EDIT_GHOST);
        add(view, new JCheckBoxMenuItem(), Command.CONVEXITY_LEFT);
        add(view, new JCheckBoxMenuItem(), Command.CONVEXITY_RIGHT);
        JMenu unitMenu = new JMenu("Units");
        ButtonGroup unitGroup = new ButtonGroup();
        Command[] unitCommands = {Command.UNITS_CM, Command.UNITS_MM, Command.UNITS_FT_IN, Command.UNITS_FT_IN_DEC};
        for (int i = 0; i < unitCommands.length; i++) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem("", LengthUnit.values()[i] == units);
            unitGroup.add(item);
            add(unitMenu, item, unitCommands[i]);
        }
        view.add(unitMenu);
        view.addSeparator();
        add(view, new JMenuItem(), Command.ALIGN_LEFT);
        add(view, new JMenuItem(), Command.ALIGN_RIGHT);
        add(view, new JMenuItem(), Command.RESET_VIEW);
        view.addSeparator();
        add(view, new JMenuItem(), Command.NEXT_SLICE);
        add(view, new JMenuItem(), Command.PREVIOUS_SLICE);
        bar.add(view);

        JMenu modes = new JMenu("Mode");
        add(modes, new JMenuItem(), Command.ZOOM);
        add(modes, new JMenuItem(), Command.ADD_POINT);
        add(modes, new JMenuItem(), Command.ADD_GUIDE_POINT);
        add(modes, new JMenuItem(), Command.NORMAL_MODE);
        bar.add(modes);

        JMenu help = new JMenu("Help");
        add(help, new JMenuItem(), Command.ABOUT);
        add(help, new JMenuItem(), Command.CHECK_UPDATES);
        bar.add(help);
        return bar;
    }

    /**
     * Labels item after command and routes it to Commands.run: the one listener of every menu.
     */
    private void add(JMenu menu, AbstractButton item, final Command command) {
        item.setText(command.label);
        item.addActionListener(e -> Commands.run(command, slicePanel));
        items.put(command, item);
        menu.add(item);
    }

    /** Keeps a check box or radio item in step with a setting changed by code. */
    private void check(Command command, boolean selected) {
        AbstractButton item = items.get(command);
        if (item != null)
            item.setSelected(selected);
    }

    public final Board getBoard() {
        return board;
    }

    /**
     * Makes b the board being edited, marks it unchanged and fires "newBoardSet".
     */
    public final void setBoard(Board b) {
        this.board = b;
        this.file = null;
        this.changed = false;
        history.clear();
        updateTitle();
        model.firePropertyChange(new PropertyChangeEvent(this, "newBoardSet", null, b));
        refreshSlices();
    }

    /**
     * Sets ghost as the current board's ghost and fires "ghostBoardChanged".
     */
    public final void setGhostBoard(Board ghost) {
        board.setGhost(ghost);
        model.firePropertyChange(new PropertyChangeEvent(this, "ghostBoardChanged", null, ghost));
        refreshView();
    }

    public final PropertyChangeSupport getModel() {
        return model;
    }

    public final JLabel getStatus() {
        return status;
    }

    public final SliceEditorPanel getSlicePanel() {
        return slicePanel;
    }

    /** The Open dialog, made once so that one FilterRefresher keeps its filters current. */
    public final BoardFileChooser getBoardFileChooser() {
        if (boardFileChooser == null) {
            boardFileChooser = new BoardFileChooser(this);
        }
        return boardFileChooser;
    }

    public final LengthUnit getUnits() {
        return units;
    }

    /** Shows lengths in u from now on; the status line follows. */
    public final void setUnits(LengthUnit u) {
        this.units = u;
        check(Command.valueOf("UNITS_" + u.name()), true);
        refreshSlices();
    }

    public final Mode getMode() {
        return mode;
    }

    /** A crosshair cursor shows that a press zooms or adds rather than selects. */
    public final void setMode(Mode m) {
        this.mode = m;
        slicePanel.setCursor(Cursor.getPredefinedCursor(
                m == Mode.NORMAL ? Cursor.DEFAULT_CURSOR : Cursor.CROSSHAIR_CURSOR));
    }

    public final void resetMode() {
        setMode(Mode.NORMAL);
    }

    public final boolean isShowCursor() {
        return showCursor;
    }

    public final void setShowCursor(boolean show) {
        showCursor = show;
        check(Command.SHOW_CURSOR, show);
        refreshView();
    }

    public final boolean isShowCurves() {
        return showCurves;
    }

    public final void setShowCurves(boolean show) {
        showCurves = show;
        check(Command.SHOW_CURVES, show);
        refreshView();
    }

    public final boolean isShowGhost() {
        return showGhost;
    }

    public final void setShowGhost(boolean show) {
        showGhost = show;
        check(Command.SHOW_GHOST, show);
        refreshView();
    }

    public final boolean isShowHeight() {
        return showHeight;
    }

    public final void setShowHeight(boolean show) {
        showHeight = show;
        check(Command.SHOW_HEIGHT, show);
        refreshView();
    }

    public final boolean isShowMirror() {
        return showMirror;
    }

    public final void setShowMirror(boolean show) {
        showMirror = show;
        check(Command.SHOW_MIRROR, show);
        refreshView();
    }

    public final boolean isShowDimensions() {
        return showDimensions;
    }

    public final void setShowDimensions(boolean show) {
        showDimensions = show;
        check(Command.SHOW_DIMENSIONS, show);
        refreshView();
    }

    public final boolean isShowRails() {
        return showRails;
    }

    public final void setShowRails(boolean show) {
        showRails = show;
        check(Command.SHOW_RAILS, show);
        refreshView();
    }

    public final Image getBackgroundImage() {
        return backgroundImage;
    }

    public final void setBackgroundImage(Image image) {
        this.backgroundImage = image;
        refreshView();
    }

    /** The title shows a star while the board has unsaved changes. */
    public final void markChanged(boolean changed) {
        this.changed = changed;
        updateTitle();
    }

    public final boolean isChanged() {
        return changed;
    }

    private void updateTitle() {
        setTitle("Wave Forge" + (file != null ? " - " + file.getName() : "") + (changed ? " *" : ""));
    }

    /**
     * The number of the board's slices with a non-finite control point; the editor draws a
     * placeholder instead of the slice while it is above zero.
     */
    public final int getErrorCount() {
        if (board == null)
            return 0;
        int count = 0;
        for (Slice slice : board.getSlices()) {
            if (slice.hasBadVertex())
                count++;
        }
        return count;
    }

    /** True when the editor is at least twice as wide as it is high. */
    public final boolean isWide() {
        return slicePanel.getWidth() >= 2 * slicePanel.getHeight();
    }

    /** v (cm) in the chosen units. */
    public final String format(double v) {
        return UnitFormat.format(v, units);
    }

    public final void paintBackground(Graphics2D g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, slicePanel.getWidth(), slicePanel.getHeight());
    }

    public final void showMessage(String message) {
        showMessage(message, false);
    }

    /**
     * A modal message box, with the error icon when error is true. Not final, so a test can
     * replace the modal box.
     */
    public void showMessage(String message, boolean error) {
        JOptionPane.showMessageDialog(this, message, "Wave Forge",
                error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * One error message listing the problems found in the left and the right slice.
     */
    public final void reportIssues(List left, List right) {
        StringBuilder text = new StringBuilder("The interpolated slice could not be built.");
        appendIssues(text, "Left slice:", left);
        appendIssues(text, "Right slice:", right);
        showMessage(text.toString(), true);
    }

    private static void appendIssues(StringBuilder text, String heading, List issues) {
        if (issues.isEmpty())
            return;
        text.append('\n').append(heading);
        for (Object issue : issues) {
            text.append("\n  - ").append(issue);
        }
    }

    public final void logAction(String action) {
        Application.logger.info(action);
    }

    public final void refreshView() {
        slicePanel.repaint();
    }

    /** Repaints and describes the selected slice in the status line. */
    public final void refreshSlices() {
        slicePanel.repaint();
        if (board != null)
            status.setText(slicePanel.describeSlice(slicePanel.getSliceIndex()));
    }

    /** The frame-level history; its commit marks the board changed. */
    public final History getHistory() {
        return history;
    }

    /**
     * Writes the board through format's writer into file renamed to the format's extension. Saving
     * needs a signed-in licence that has not expired; without one the login note is shown. The
     * writer's output is written to the file only when there is some, so a cancelled password or
     * a failed write leaves an existing file as it was. A failure is shown, not thrown, and the
     * board stays marked changed.
     */
    public final void saveBoard(File target, FileFormat format) {
        if (!Application.accountManager.hasLicense() || Application.accountManager.isLicenseStale()) {
            showMessage("You'll need to log in before you can save your designs!", false);
            return;
        }
        File out = format.toFormatFile(target);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            format.createWriter().write(board, bytes);
            if (bytes.size() == 0)
                return;
            Files.write(out.toPath(), bytes.toByteArray());
        } catch (Exception e) {
            Application.logger.warning("Unable to save " + out + ": " + e);
            showMessage("Unable to save " + out.getName() + ": " + e.getMessage(), true);
            return;
        }
        this.file = out;
        markChanged(false);
        logAction("Saved board as " + out);
    }

    /**
     * Reads f and makes it the board being edited. A failure or a cancelled password (null
     * board) shows a message and keeps the current board.
     */
    public final void openBoard(File f) {
        Board b = load(f);
        if (b == null)
            return;
        setBoard(b);
        this.file = f;
        updateTitle();
        logAction("Opened " + f);
    }

    /** Reads f and shows it as the current board's ghost; failures as for openBoard. */
    public final void openGhost(File f) {
        Board b = load(f);
        if (b == null)
            return;
        setGhostBoard(b);
        logAction("Opened ghost " + f);
    }

    private Board load(File f) {
        Board b;
        try {
            b = new FileBoardLoader(f).load();
        } catch (Exception e) {
            Application.logger.warning("Unable to open " + f + ": " + e);
            showMessage("Unable to open " + f.getName() + ": " + e.getMessage(), true);
            return null;
        }
        if (b == null)
            showMessage(f.getName() + " was not opened.", false);
        return b;
    }
}
