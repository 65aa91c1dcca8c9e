package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * Prints a component across as many landscape pages as its drawing needs; page counts come only
 * from a DwgSet, so any other component yields zero pages.
 */
public class PrintUtilities extends Thread implements Printable {
   DwgSet             dwgSet; 
    protected static String CLASS_ID = "PrintUtilities";

    protected static int MARGIN_VERTICAL_PIXELS = 30;
    protected static int MARGIN_HORIZONTAL_PIXELS = 30;

    private Component componentToBePrinted;

    /**
     * Starts a new thread, so the print dialog and printing run without blocking the caller.
     */
    public static void printComponent(Component c) {
        (new PrintUtilities(c)).start();
    }

    public PrintUtilities(Component componentToBePrinted) {
        this.componentToBePrinted = componentToBePrinted;
        
        if (componentToBePrinted instanceof DwgSet) {
            dwgSet = (DwgSet) componentToBePrinted;
        }
    }

    public void run() {
        print();
    }

    public void print() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        // Nothing is printed if the user dismisses the dialog.
        if (printJob.printDialog())
            try {
                printJob.print();
            } catch (PrinterException pe) {
                Logger.error(CLASS_ID, "error: " + pe, pe);
            }
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        //--force horizontal layout
        pf.setOrientation(PageFormat.LANDSCAPE);

        //-- establish the actual drawing size in pages
        int pages_horizontal = getHorizontalPageNumbers(pf);
        int pages_vertical = getVerticalPageNumbers(pf);

        // Zero pages in either direction, as with no DwgSet, ends the job at page 0.
        if (pageIndex >= pages_horizontal * pages_vertical) {
            return NO_SUCH_PAGE;
        } else {

        //--- calc row and column as function page #
        //Note: start 0
            
        Graphics2D g2 = (Graphics2D) g;
        double maxV = pf.getHeight() - MARGIN_VERTICAL_PIXELS,  maxH = pf.getWidth() - MARGIN_HORIZONTAL_PIXELS;
        int numRows = pages_vertical;
        int numCols = pages_horizontal;
        // phase x cols 
        for (int c = 0; c < numRows; c++) {
            // phase y count rows
            for (int r = 0; r < numCols; r++) {
                // Pages run down each column first: with 2 pages vertical and 3 horizontal, page 3
                // is the second page down in the second column.
                if (pageIndex == (c + (r * numRows))) {
                    // Each step is the page size less the margin and the clip adds the margin
                    // back, so neighbouring pages overlap by 30 pixels.
                    double trans_x = ((double)r * maxH);
                    double trans_y = (((double)c * maxV));
                    g2.translate((-1 * trans_x), (-1 * trans_y));
                    g2.setClip((int)trans_x, (int)trans_y, 
                               (int)maxH + MARGIN_HORIZONTAL_PIXELS, (int)maxV + MARGIN_VERTICAL_PIXELS);
                    //break out as found page
                    break;
                }
            }
        }
        // Double buffering is off only while this page is painted.
        disableDoubleBuffering(componentToBePrinted);
        componentToBePrinted.paint(g2);
        enableDoubleBuffering(componentToBePrinted);
        return Printable.PAGE_EXISTS;
        }
    }

    /** The speed and quality of printing suffers dramatically if
    *  any of the containers have double buffering turned on.
    *  So this turns if off globally.
    *  @see #enableDoubleBuffering
    */
    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }
    
    /** Re-enables double buffering globally. */

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }

    /** Return the number of horizontal pages
    */
   int getHorizontalPageNumbers(PageFormat pf) {
      if (dwgSet == null) return 0;
      // Smallest count that covers the drawing: 1500 on a 792 wide page gives 2, and zero or less
      // gives 0.
      int horiz_idx = 0;
      try {
         double theWidth = pf.getWidth() - MARGIN_HORIZONTAL_PIXELS; 
         double dwg_width = dwgSet.findDwgBounds().getX();
         // here we calculate = width of drawing / width of page less margin
         while ((horiz_idx * theWidth) < dwg_width) {
            horiz_idx++;
         }
      }
      catch (Exception ex) {
         Logger.error(CLASS_ID, "error: " + ex, ex);
      }
      return horiz_idx;
   }

   /** Return the number of vertical pages
    */
   int getVerticalPageNumbers(PageFormat pf) {
      if (dwgSet == null) return 0;
      // Same rounding up for height; any exception is logged and the count reached so far is
      // returned.
      int vert_idx = 0;
      try {
         double theHeight = pf.getHeight() - MARGIN_VERTICAL_PIXELS; 

         double dwgHeight = dwgSet.findDwgBounds().getY();
         // here we calculate = height of drawing / height of page less margin
         while ((vert_idx * theHeight) < dwgHeight) {
            vert_idx++;
         }
      }
      catch (Exception ex) {
         Logger.error(CLASS_ID, "error: " + ex, ex);
      }
      return vert_idx;
   }

}
