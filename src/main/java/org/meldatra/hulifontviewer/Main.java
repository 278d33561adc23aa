package org.meldatra.hulifontviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * This is the main class for the Huli Java Font Viewer program.  It
 * is sufficient only for viewing the characters.
 */
public class Main implements ActionListener {
    /** Displays the character map for the font */
    private DrawCharacterMap charMap  = null;
    /**
     * This is used as the parent that centres the file chooser.
     */
    private JPanel           mainWindow = null;
    private String           lastDir  = null;

    /**
     * Creates the content pane.
     */
    public JPanel createContentPane()
    {
        JPanel  main  = new JPanel();
        JPanel  panel = null;

        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // This is created first so it can be registered as the listener of the spinner, checkbox
        // and scroll bar below.
        charMap = new DrawCharacterMap();

        // Create the panel with the controls for the font size and metric lines
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        main.add(panel);

        // Add the label for the font size set.
        panel.add(new JLabel("Font Size: "));

        // Add the spinner to set the font size.
        SpinnerNumberModel spinnerModel =
            new SpinnerNumberModel(30, 8, 100, 1);
        JSpinner spinner = new JSpinner(spinnerModel);
        spinner.addChangeListener(charMap);
        // Capping the maximum size keeps BoxLayout from stretching the spinner across the row.
        spinner.setMaximumSize(spinner.getMinimumSize());
        panel.add(spinner);

        // Add the checkbox for turning on/off the metric lines
        JCheckBox checkBox = new JCheckBox("Show Metric Lines", true);
        checkBox.addItemListener(charMap);
        panel.add(checkBox);

        // Add glue to fill up the row
        panel.add(Box.createHorizontalGlue());

        // Create the panel to hold the character map and the scroll bar.
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        main.add(panel);

        charMap.reshape(0, 0, 200, 250);
        panel.add(charMap);
        // Each unit is one row of characters. The maximum of 20 and extent of 7 are replaced by
        // setFontFileName and paintComponent.
        JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL,0, 7, 0, 20);
        scrollBar.addAdjustmentListener(charMap);
        // This must run before a file can be opened, since setFontFileName and painting both use
        // the scroll bar.
        charMap.setScrollBar(scrollBar);
        panel.add(scrollBar);

        // Remember the main so we can use it to center the JFileChooser.
        mainWindow = main;
        
        return main;
    }

    /**
     * Create all the menu pieces and add them to the menu bar
     */
    public JMenuBar createMainMenu()
    {
        JMenuBar menuBar  = new JMenuBar();
        JMenu    fileMenu = null;

        fileMenu = createFileMenu();
        menuBar.add(fileMenu);

        return menuBar;
    }

    /**
     * Create the file menu.
     */
    private JMenu createFileMenu()
    {
        JMenu     fileMenu  = new JMenu("File");
        
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenuItem menuItem  = new JMenuItem("Open");
        menuItem.addActionListener(this);
        fileMenu.add(menuItem);

        menuItem  = new JMenuItem("Quit");
        menuItem.addActionListener(this);
        fileMenu.add(menuItem);

        return fileMenu;
    }

    /**
     * Handle the different ActionEvents that occur with this program.
     */
    public void actionPerformed(ActionEvent e)
    {
        // A menu item's action command defaults to its text, so these strings must match the item
        // labels.
        if ( "Open".equals(e.getActionCommand())){
            runFileOpenDialog();
        }
        else if ( "Quit".equals(e.getActionCommand())){
            System.exit(0);
        }
    }

    /**
     * Present a file open dialog to get the filename from the user.
     */
    private void runFileOpenDialog()
    {
        // A null lastDir opens the chooser in its default directory.
        JFileChooser chooser = new JFileChooser(lastDir);

        int returnVal = chooser.showOpenDialog(mainWindow);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                File file = chooser.getSelectedFile();
                charMap.setFontFileName(file.getAbsolutePath());
                // Unreadable fonts do not throw out of setFontFileName, so the directory is
                // remembered even then.
                lastDir = file.getParent();
            }
            catch ( Exception e ){
                // We really don't need to do anything here
            }
        }
    }

    /**
     * Return the name of the class, not including any
     * package/classpath names
     */
    protected String getClassName(Object o)
    {
        // For example, "org.meldatra.hulifontviewer.Main" gives "Main". A name with no dot is returned
        // whole.
        String classString = o.getClass().getName();
        int    dotIndex    = classString.lastIndexOf(".");
        return classString.substring(dotIndex+1);
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("HuliFontViewer");

        Main main = new Main();
        frame.setJMenuBar(main.createMainMenu());
        frame.getContentPane().add(main.createContentPane());

        //Exit the application when the window is closed.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createAndShowGUI();
                }
            });
    }
}
