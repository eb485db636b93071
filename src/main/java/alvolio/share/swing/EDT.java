package alvolio.share.swing;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs code on the event dispatch thread.
 */
public final class EDT {

    private EDT() {
    }

    /**
     * Runs the code now when called on the event thread, else queues it there.
     */
    public static void run(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            // Runs inline on the event thread, because invokeAndWait throws when called from that
            // thread.
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Runs the code on the event thread and returns when it is done.
     */
    public static void runWaiting(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The runnable may not have run when this returns.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // The caller sees the runnable's own failure as the cause, not the reflection wrapper.
            throw new RuntimeException(e.getCause());
        }
    }

}
