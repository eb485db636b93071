/*
 * A progress bar showing heap memory in use against the heap maximum, in whole megabytes, summed
 * over all heap memory pools. A Swing timer calls update every delay milliseconds. update re-reads
 * the pools, resizes the bar if the maximum changed, sets the text and a green, orange or red
 * color, and raises the recorded peak. paintComponent draws a dark gray vertical line at the peak.
 * The tooltip's reset link sets the peak back to current use, and stop ends the timer.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.ia.gui.kernel.util.component.ToolTip;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.JToolTip;
import javax.swing.Timer;

public class MemoryBar extends JProgressBar {

    private static final long serialVersionUID = 1L;
    /**
     * Bytes per megabyte. getMemory divides byte totals by it and truncates, so 1,572,864 bytes
     * (1.5 MB) becomes 1.
     */
    private static final double MB = 1024.0 * 1024.0;
    /**
     * The href value matches the link name the constructor listens for, so clicking Reset runs the
     * reset listener.
     */
    private static final String TOOLTIP = "Peak memory used: %d MB. <a href='reset'>Reset</a>";
    private static final String PROGRESS = "%d of %d MB";
    private static final Color GREEN = new Color(0, 150, 0);
    private static final Color ORANGE = new Color(175, 100, 0);
    private static final Color RED = new Color(175, 0, 0);
    private final ToolTip toolTip;
    private final Timer timer;
    /**
     * Highest used megabytes seen since construction or the last reset; update only ever raises
     * it.
     */
    private int peakMemory = 0;

    /**
     * Creates a new memory bar with a delay of 2500 ms.
     */
    public MemoryBar() {
        this(2500);
    }

    /**
     * Creates a new memory bar with the given delay.
     * 
     * @param delay the delay between updates, in milliseconds
     */
    public MemoryBar(final int delay) {
        // The maximum is computed before the instance exists, so the static helpers are used; the
        // minimum is 0.
        super(0, MemoryBar.getMaxMemory(MemoryBar.getCurrentMemory()));
        setStringPainted(true);
        // update touches only the bar's value, color, text and tooltip text, so it can run before
        // toolTip and timer are assigned.
        update();

        // toolTip with link
        toolTip = new ToolTip(this);
        toolTip.addLinkListener("reset", new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // Reset takes a fresh reading instead of the last timer value, and may lower the
                // peak.
                peakMemory = getUsedMemory(getCurrentMemory());
                setToolTipText(String.format(TOOLTIP, peakMemory));
                toolTip.update();
                repaint();
            }
        });

        // timer to update bar
        timer = new Timer(delay, new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                update();
            }
        });
        // A Swing Timer fires on the event dispatch thread, so update runs there.
        timer.start();
    }

    @Override
    public JToolTip createToolTip() {
        return toolTip;
    }

    @Override
    public Point getToolTipLocation(final MouseEvent event) {
        // ToolTip will position itself
        return toolTip.getLocation(event);
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        // peak value
        final Color oldColor = g.getColor();
        g.setColor(Color.DARK_GRAY);

        final Insets insets = this.getInsets();
        final int width = getWidth() - (insets.right + insets.left);
        final int height = getHeight() - (insets.top + insets.bottom);
        // getPeakValue turns the peak into a pixel offset from the left inset.
        final int x = insets.left + getPeakValue(width);

        int y = insets.top;
        // The marker spans the full inner height of the bar.
        g.drawLine(x, y, x, y + height);

        g.setColor(oldColor);
    }

    void stop() {
        timer.stop();
    }

    void update() {
        final List<MemoryUsage> currentMemory = getCurrentMemory();
        final int maxMemory = getMaxMemory(currentMemory);
        final int usedMemory = getUsedMemory(currentMemory);

        // peak memory
        if (peakMemory < usedMemory) {
            peakMemory = usedMemory;
            setToolTipText(String.format(TOOLTIP, peakMemory));
        }

        // maximum memory
        if (this.getMaximum() != maxMemory) {
            this.setMaximum(maxMemory);
        }
        // Uses integer math. With a 1024 MB maximum: 300 used gives 29 (green), 600 gives 58
        // (orange) and 800 gives 78 (red).
        final int percentage = 100 * usedMemory / maxMemory;

        // progress bar
        progressString = String.format(PROGRESS, usedMemory, maxMemory);
        // progressString is the protected JProgressBar text shown when string painting is on. It
        // is assigned directly, and the new text is drawn on the repaint that follows a change of
        // value.
        this.setValue(usedMemory);
        this.setForeground(percentage <= 50 ? GREEN : percentage <= 75 ? ORANGE : RED);
    }

    /*
     * Returns the position of the peak value in pixels.
     */
    private int getPeakValue(final int width) {
        // Example: maximum 1024, minimum 0, peak 512 and width 200 give perc 0.5 and an offset of
        // 100 pixels.
        final double span = this.model.getMaximum() - this.model.getMinimum();
        final double perc = (peakMemory - this.model.getMinimum()) / span;
        return (int) Math.round(width * perc);
    }

    private static int getMaxMemory(final List<MemoryUsage> memoryUsages) {
        return getMemory(memoryUsages, true);
    }

    private static int getUsedMemory(final List<MemoryUsage> memoryUsages) {
        return getMemory(memoryUsages, false);
    }

    /**
     * Keeps only pools of type HEAP, so non-heap pools are left out of both used and maximum.
     */
    private static List<MemoryUsage> getCurrentMemory() {
        final List<MemoryPoolMXBean> memoryPools = ManagementFactory.getMemoryPoolMXBeans();
        final List<MemoryUsage> currentMemory = new ArrayList<MemoryUsage>(memoryPools.size());
        for (final MemoryPoolMXBean memoryPool : memoryPools) {
            if (memoryPool.getType() == MemoryType.HEAP) {
                currentMemory.add(memoryPool.getUsage());
            }
        }
        return currentMemory;
    }

    /**
     * Sums in a long before dividing, so large pools can't overflow an int; the int cast happens
     * only after converting to megabytes.
     */
    private static int getMemory(final List<MemoryUsage> memoryUsages, final boolean max) {
        long total = 0L;
        for (final MemoryUsage memoryUsage : memoryUsages) {
            total += max ? memoryUsage.getMax() : memoryUsage.getUsed();
        }
        return (int) (total / MB);
    }
}
