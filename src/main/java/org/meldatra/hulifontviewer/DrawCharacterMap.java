package org.meldatra.hulifontviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class takes care of drawing the character maps used in the
 * program.
 */
public class DrawCharacterMap extends JComponent
    implements AdjustmentListener, ChangeListener, ItemListener
{
    // Variables used to keep track of the entire area
    private int rows               = 8;
    private int rowsPerPage        = 8;
    private int cols               = 1;

    // Variables for each box that holds a character
    private int boxWidth;
    private int boxHeight;
    private int horizontalBoxPadding = 10;
    private int verticalBoxPadding   = 10;

    // The entire area is centered in the component area.  These are
    // used for that purpose.
    private int horizontalMarginPadding = 10;
    private int verticalMarginPadding   = 10;

    // Variables related to the font metrics
    private boolean showMetricLines = true;
    private int metricsLineExtra    = 5;
    private int maxDescent;
    private int maxAscent;
    private int maxAdvance;

    // The scroll bar will set this when dragged
    private int offset = 0;

    // This is the actual font used to draw the display
    private Font  font = null;
    private float fontSize = 30.0F;

    // The name of the file where the font is read
    private String      fontFileName = null;

    // The scroll bar keeps track of which characters to display
    private JScrollBar scrollBar   = null;

    // Used for displaying the actual Unicode values
    private static char[] hexDigits = { '0', '1', '2', '3',
                                        '4', '5', '6', '7',
                                        '8', '9', 'A', 'B',
                                        'C', 'D', 'E', 'F' };

    /**
     * Set up a scroll bar that the user can use to go to different
     * parts of the font.
     */
    public void setScrollBar(JScrollBar scrollBar)
    {
        this.scrollBar = scrollBar;
    }

    /**
     * Set the font to be displayed.
     */
    public void setFontFileName(String fontFileName)
    {
        // Any earlier setScrollBar call must have happened, since this method uses the scroll bar
        // directly. Opening a file resets the view to the first row and allows up to 500 rows of
        // scrolling.
        this.fontFileName = fontFileName;
        this.font         = getNewFont();
        scrollBar.setValue(0);
        scrollBar.setMaximum(500);
        repaint();
    }

    /**
     * Set the font size to be used with the font.
     */
    public void setFontSize(float fontSize)
    {
        // The font is rebuilt by reading the file again. Before any file is chosen the read fails,
        // font becomes null and nothing is drawn.
        this.fontSize = fontSize;
        font          = getNewFont();
        repaint();
    }

    /**
     * Keep track of the position that it needs to be in to show the
     * the character map on the screen.
     */
    protected void paintComponent(Graphics g)
    {
        // Make it SO EASY to get these colors...  NOT!
        Color black = new Color(  0,   0,   0);
        Color white = new Color(255, 255, 255);
        Color blue  = new Color(  0,   0, 255);
        Color red   = new Color(255,   0,   0);
        Color green = new Color(  0, 255,   0);

        // Erase the last painting since the user may have made a
        // change that makes the characters smaller.
        g.setColor(white);
        g.fillRect(0, 0, getWidth(), getHeight());

        // If no font file has been loaded, then don't do anything
        if ( fontFileName == null ){
            return;
        }

        // Save the current font because we need to use other fonts
        // but when we are done it may cause problems if we change
        // the original font.
        Graphics2D g2  = (Graphics2D)g;
        // Kept so the grid and code labels are drawn in the component's own font after the map
        // font has been used.
        Font       savedFont = g2.getFont();

        // Get the metrics of the current font (it is not the font
        // for the font file we are working with).
        FontMetrics currentFontMetrics = g.getFontMetrics();
        // The default font's ascent and descent are added to each box height to leave room for the
        // code label at the top of the box.
        int currentMaxDescent = currentFontMetrics.getMaxDescent();
        int currentMaxAscent  = currentFontMetrics.getMaxAscent();

        // Set up antialiasing for the rendering hints that Java uses.
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // If we have a valid font, then continue on to draw the map,
        // otherwise do nothing.
        if ( font != null ){
            g2.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            maxDescent     = fm.getMaxDescent();
            maxAscent      = fm.getMaxAscent();
            maxAdvance     = fm.getMaxAdvance();
            boxWidth       = maxAdvance + 2*horizontalBoxPadding;
            // For example, with a max advance of 30 and padding of 10, boxWidth = 30 + 2*10 = 50.
            boxHeight      = maxDescent + maxAscent + currentMaxAscent + currentMaxDescent + 2*verticalBoxPadding;

            // How many columns can we fit on the screen?
            cols = 1;
            while (( cols * boxWidth ) < getWidth() ){
                ++cols;
            }
            --cols;

            // How many rows can we fit on the screen?
            rows = 1;
            while (( rows * boxHeight ) < getHeight() ){
                ++rows;
            }
            --rows;

            // Make the entire area centered on the screen
            horizontalMarginPadding = ( getWidth() - (cols*boxWidth))/2;
            verticalMarginPadding   = (getHeight() - (rows*boxHeight))/2;

            // This is the next section of characters to be displayed
            // and is displayed when the person moves the scroll bar.
            scrollBar.setVisibleAmount(rows);
            scrollBar.setBlockIncrement(rows - 1);

            // Draw each character by itself in a box.
            for ( int row = 0; row < rows; ++row ){
                for ( int col = 0; col < cols; ++col ){
                    int    index = row*cols + col;
                    // Each box shows a single UTF-16 unit. Values past 0xFFFF wrap when cast to
                    // char, so code points above the BMP cannot be shown.
                    char[] chars = { (char)(index + offset ) };
                    int x = (col * boxWidth) + horizontalBoxPadding +   horizontalMarginPadding;
                    // y is the baseline. It sits maxDescent plus the padding above the box bottom,
                    // so descenders stay inside the box.
                    int y = row * boxHeight  + ( boxHeight - verticalBoxPadding - maxDescent) + verticalMarginPadding;

                    // Show the metric lines for each character box.
                    if ( showMetricLines ){
                        g.setColor(blue);
                        // The blue lines mark the baseline and the glyph origin. The green line
                        // marks max descent and the red line marks max ascent. Each overshoots by
                        // metricsLineExtra pixels.
                        g2.drawLine(x - metricsLineExtra,             y,              x + metricsLineExtra + maxAdvance, y);
                        g2.drawLine(x,              y + metricsLineExtra + maxDescent,  x,              y - metricsLineExtra - maxAscent);

                        g.setColor(green);
                        g2.drawLine(x - metricsLineExtra,             y + maxDescent, x + metricsLineExtra + maxAdvance, y + maxDescent);

                        g.setColor(red);
                        g2.drawLine(x - metricsLineExtra,             y - maxAscent,  x + metricsLineExtra + maxAdvance, y - maxAscent);
                    }

                    // Draw the character in the box.
                    g.setColor(black);
                    g2.drawString(new String(chars), x, y);
                }
            }
        }

        // Draw a grid over the map to make it easier to see the boxes
        // where the characters are being drawn.
        g.setColor(black);
        // The labels must use the saved font, whose metrics were added to boxHeight.
        g2.setFont(savedFont);

        // Draw the horizontal grid lines
        for ( int row = 0; row < rows + 1; ++row ){
            g.drawLine(horizontalMarginPadding, (row*boxHeight) + verticalMarginPadding,
                       (cols*boxWidth) + horizontalMarginPadding, (row*boxHeight) + verticalMarginPadding);
        }

        // Draw the vertical grid lines
        for ( int col = 0; col < cols + 1; ++col ){
            g.drawLine((col*  boxWidth) + horizontalMarginPadding, verticalMarginPadding,
                       (col*  boxWidth) + horizontalMarginPadding, (rows*boxHeight) + verticalMarginPadding);
        }

        // Draw the decimal character code in the corner of each box
        for ( int row = 0; row < rows; ++row ){
            for ( int col = 0; col < cols; ++col ){
                // The label is placed at a fixed 2 px right and 12 px down from the box's top-left
                // corner.
                g2.drawString(""+(row*cols + col + offset),
                              (col*  boxWidth) + horizontalMarginPadding + 2,
                              row*boxHeight + verticalMarginPadding + 12);
            }
        }
    }

    /**
     * This is the size that we would prefer to be, but it is not
     * required.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(500, 500);
    }

    /**
     * This is the minimum size that we must be.
     */
    public Dimension getMinimumSize()
    {
        return new Dimension(100, 100);
    }

    /**
     * Get a new font based on the font filename and font size
     * settings.
     */
    private Font getNewFont()
    {
        // This returns null on any failure. Callers treat a null font as nothing to draw.
        Font font0 = null;
        try ( FileInputStream in = new FileInputStream(fontFileName) ){
            font0 =
                Font.createFont(Font.TRUETYPE_FONT, in);
        }
        catch ( FontFormatException fe ){
            System.err.println("ERROR: The file \"" + fontFileName + "\" does not appear to be a valid font file");
        }
        catch ( IOException ie ){
            System.err.println("ERROR: The file \"" + fontFileName + "\" cannot be found");
        }
        catch ( Exception e ){
            // No other exception is expected here, so print the stack trace.
            e.printStackTrace();
        }

        Font font1 = null;
        if ( font0 != null ){
            // createFont yields a 1-point font, so deriveFont is what applies the chosen size.
            font1 = font0.deriveFont(fontSize);
        }

        return font1;
    }

    /**
     * Convert an integer to its hex value in the form
     * "\\uXXXX", using only the lowest 16 bits.
     */
    private String intToUnicode(int ret)
    {
        return "\\u" + hexDigits[(ret & 0xF000) >> 12]
            + hexDigits[(ret & 0x0F00) >> 8]
            + hexDigits[(ret & 0x00F0) >> 4]
            + hexDigits[(ret & 0x000F)];
    }

    /**
     * Handle the event when the scroll bar is moved by the user.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // This converts rows to characters. Value 3 with 9 columns starts at code 27. cols comes
        // from the last paint, so a resize changes which code a given value maps to.
        offset = e.getValue() * cols;
        repaint();
    }

    /**
     * Handle the event when the font size spinner is changed by the
     * user.
     */
    public void stateChanged(ChangeEvent e)
    {
        // The spinner model was built from ints, so its value is an Integer. setFontSize already
        // repaints.
        setFontSize(((Integer)(((JSpinner)(e.getSource())).getValue())).floatValue());
        repaint();
    }

    /**
     * Handle the event when the "show metric lines" checkbox is
     * changed by the user.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // This toggles instead of reading the checkbox. It only stays in step because both start
        // as true.
        showMetricLines = !showMetricLines;
        repaint();
    }
}
