/*
 * Builds the program's content pane, finds the character map and its three controls by walking the
 * component tree, then drives those controls and paints the map into an offscreen image to inspect
 * its pixels. Grid rows are taken to be rows that are mostly black. Glyphs are black pixels below
 * the label strip of each box. Metric lines are pixels of exactly red, green or blue. Each test
 * gets a fresh pane from the @BeforeEach method, so no control state carries over between tests.
 */
package org.meldatra.hulifontviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the controls that Main joins to the character map and checks
 * the pixels that the map paints.  The font is Debian's DejaVuSans.ttf.
 */
public class MainTest {
    /**
     * An absolute path, so every test that opens it needs the file installed at exactly this
     * place.
     */
    private static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    /**
     * getRGB packs alpha into the int, and a TYPE_INT_RGB image reports full alpha, so pixels read
     * back from it compare equal to this value.
     */
    private static final int    BLACK = Color.BLACK.getRGB();

    /**
     * These are set by createContentPane; if the pane held two of one type, the last one in
     * depth-first order would be kept, and if it held none the field would stay null.
     */
    private DrawCharacterMap charMap;
    private JSpinner         spinner;
    private JCheckBox        checkBox;
    private JScrollBar       scrollBar;

    /**
     * Build the content pane as the program does and pick out its pieces.
     */
    @BeforeEach
    public void createContentPane()
    {
        List<Component> all = new ArrayList<Component>();
        // collect recurses, so controls nested inside panels are found as well as top-level ones.
        collect(new Main().createContentPane(), all);
        for ( Component c : all ){
            if ( c instanceof DrawCharacterMap ){
                charMap   = (DrawCharacterMap)c;
            }
            else if ( c instanceof JSpinner ){
                spinner   = (JSpinner)c;
            }
            else if ( c instanceof JCheckBox ){
                checkBox  = (JCheckBox)c;
            }
            else if ( c instanceof JScrollBar ){
                scrollBar = (JScrollBar)c;
            }
        }
        // The map is never laid out in a window, so it has no size until this call, and
        // BufferedImage rejects a width or height of zero in paint().
        charMap.setSize(600, 400);
    }

    @Test
    public void openingAFontDrawsGlyphsWithMetricLinesAndResetsTheScrollBar()
    {
        // Starting from a nonzero value means the check below proves that opening a font resets
        // the bar, not just that it was left at its default.
        scrollBar.setValue(3);
        charMap.setFontFileName(FONT_FILE);
        assertEquals(0, scrollBar.getValue());

        BufferedImage img = paint();
        assertTrue(glyphPixels(img) > 0);
        assertTrue(showsAllMetricLines(img));
    }

    @Test
    public void aFileThatIsNotAFontOrIsMissingIsReportedAndDrawsNoGlyphs(@TempDir Path dir) throws Exception
    {
        File text    = Files.writeString(dir.resolve("notes.txt"), "not a font").toFile();
        File missing = dir.resolve("missing.ttf").toFile();
        charMap.setFontFileName(FONT_FILE);
        // A good font is painted first, so the failure cases are checked after a successful load.
        paint();

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream savedErr = System.err;
        // Output is captured with autoflush; the finally block restores the real stream so a
        // failed assertion cannot leave it redirected for later tests.
        System.setErr(new PrintStream(err, true));
        try {
            charMap.setFontFileName(text.getAbsolutePath());
            BufferedImage img = paint();
            assertEquals(0, glyphPixels(img));
            // More than one grid line shows the boxes are still drawn when there is no usable
            // font.
            assertTrue(rowsOfBoxes(img).size() > 1);
            charMap.setFontFileName(missing.getAbsolutePath());
        }
        finally {
            System.setErr(savedErr);
        }
        assertTrue(err.toString().contains("ERROR: The file \"" + text.getAbsolutePath()
                                           + "\" does not appear to be a valid font file"));
        assertTrue(err.toString().contains("ERROR: The file \"" + missing.getAbsolutePath()
                                           + "\" cannot be found"));
    }

    @Test
    public void aBiggerFontSizeGivesFewerLargerBoxes()
    {
        charMap.setFontFileName(FONT_FILE);
        List<Integer> small = rowsOfBoxes(paint());
        spinner.setValue(60);
        List<Integer> large = rowsOfBoxes(paint());

        assertTrue(large.size() < small.size());
        // The gap between the first two grid lines is one box height; this needs at least two
        // lines in the large-font image.
        assertTrue(large.get(1) - large.get(0) > small.get(1) - small.get(0));
    }

    @Test
    public void theCheckBoxHidesAndShowsTheMetricLines()
    {
        charMap.setFontFileName(FONT_FILE);
        checkBox.setSelected(false);
        BufferedImage img = paint();
        assertEquals(0, count(img, Color.RED, 0, img.getHeight()) + count(img, Color.GREEN, 0, img.getHeight())
                        + count(img, Color.BLUE, 0, img.getHeight()));

        checkBox.setSelected(true);
        assertTrue(showsAllMetricLines(paint()));
    }

    @Test
    public void oneUnitDownTheScrollBarMovesTheMapOnByOneRow()
    {
        charMap.setFontFileName(FONT_FILE);
        BufferedImage before = paint();
        scrollBar.setValue(scrollBar.getValue() + scrollBar.getUnitIncrement());
        BufferedImage after = paint();

        // What was drawn from the second row line on is now drawn from the first.
        List<Integer> lines = rowsOfBoxes(before);
        // For example, with lines at 10, 60, 110 and 160, height is 50 and y runs from 10 to 109,
        // so before's rows 60 to 159 must match after's rows 10 to 109.
        int top    = lines.get(0);
        int height = lines.get(1) - top;
        int bottom = lines.get(lines.size() - 1);
        // The loop stops one box short of the last line because rows below that point in the
        // scrolled image show a row that was not visible before.
        for ( int y = top; y < bottom - height; ++y ){
            for ( int x = 0; x < before.getWidth(); ++x ){
                assertEquals(before.getRGB(x, y + height), after.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
    }

    /**
     * Paint the character map into an image of its size.
     */
    private BufferedImage paint()
    {
        // A new image starts with every pixel zero, which reads as black, so the black counts rely
        // on the map painting its own background.
        BufferedImage img = new BufferedImage(charMap.getWidth(), charMap.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics      g   = img.createGraphics();
        // Calling paint directly on an offscreen Graphics means no window has to be shown.
        charMap.paint(g);
        g.dispose();
        return img;
    }

    private static void collect(Container parent, List<Component> all)
    {
        for ( Component c : parent.getComponents() ){
            all.add(c);
            if ( c instanceof Container ){
                collect((Container)c, all);
            }
        }
    }

    /**
     * Count the pixels of exactly this color in the rows from y0 up to y1.
     */
    private static int count(BufferedImage img, Color color, int y0, int y1)
    {
        int n = 0;
        for ( int y = y0; y < y1; ++y ){
            for ( int x = 0; x < img.getWidth(); ++x ){
                // An exact match leaves out blended edge pixels, which are not pure black or pure
                // line colour.
                if ( img.getRGB(x, y) == color.getRGB() ){
                    ++n;
                }
            }
        }
        return n;
    }

    private static boolean showsAllMetricLines(BufferedImage img)
    {
        return count(img, Color.RED, 0, img.getHeight()) > 0 && count(img, Color.GREEN, 0, img.getHeight()) > 0
            && count(img, Color.BLUE, 0, img.getHeight()) > 0;
    }

    /**
     * The y of each horizontal grid line: a row that is black across
     * more than half the image.
     */
    private static List<Integer> rowsOfBoxes(BufferedImage img)
    {
        List<Integer> lines = new ArrayList<Integer>();
        for ( int y = 0; y < img.getHeight(); ++y ){
            // With integer division, a 600-pixel-wide image needs 301 black pixels in a row.
            if ( count(img, Color.BLACK, y, y + 1) > img.getWidth()/2 ){
                lines.add(y);
            }
        }
        return lines;
    }

    /**
     * Count the black pixels in the lower part of each box, below the
     * code label and off the vertical grid lines.
     */
    private static int glyphPixels(BufferedImage img)
    {
        List<Integer> lines = rowsOfBoxes(img);
        int n = 0;
        for ( int i = 0; i + 1 < lines.size(); ++i ){
            // The first 20 rows under each grid line are skipped as the label strip.
            for ( int y = lines.get(i) + 20; y < lines.get(i + 1); ++y ){
                for ( int x = 0; x < img.getWidth(); ++x ){
                    // A column is left out when the pixel just below the box's top line is black,
                    // which marks a vertical grid line running through it.
                    if ( img.getRGB(x, y) == BLACK && img.getRGB(x, lines.get(i) + 1) != BLACK ){
                        ++n;
                    }
                }
            }
        }
        return n;
    }
}
