/*
 * Builds the site's Stop action and keeps its enabled state in step with running jobs. makeActions
 * creates the action disabled, binds it to the STOP slot of the main action bars, and registers
 * this indicator with the BusyJobsManager. After that, each change to the job stack calls update,
 * which enables Stop while the stack holds any job. Pressing Stop cancels a single job directly or
 * opens a jobs dialog when several are running. Registration comes last in makeActions, after stop
 * is assigned, because update dereferences stop.
 */
package alvolio.ia.gui.apps.views.status;

import alvolio.ia.gui.kernel.SiteAction;
import alvolio.ia.gui.kernel.SiteApplication;
import alvolio.ia.gui.kernel.menus.ActionBars;
import alvolio.ia.gui.kernel.menus.ActionBarsHolder;
import alvolio.ia.gui.kernel.menus.ActionMaker;
import alvolio.ia.gui.kernel.menus.Retarget;
import alvolio.ia.gui.kernel.parts.AbstractEditorAction;
import alvolio.share.swing.Components;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class StopActionMaker extends StackBusyIndicator implements ActionMaker {

    private SiteAction stop = null;
    private BusyJobsDialog jobsDialog = null;

    @Override
    public String getId() {
        return "site.action.stop";
    }

    @Override
    public short getPriority() {
        return 16383;
    }

    @Override
    public void makeActions(final ActionBarsHolder holder) {
        stop = new AbstractEditorAction("Stop") {

            private static final long serialVersionUID = 1L;

            { 
                this.setEnabled(false); 
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // A copy of the stack, newest job first; with one job, index 0 is that job.
                List<BusyJob> jobs = getStack();
                switch (jobs.size()) {
                    case 0:
                        break;
                    case 1:
                        jobs.get(0).cancelAndNotify();
                        break;
                    default:
                        getJobsDialog().setVisible(true);
                        break;
                }
            }
        };

        ActionBars mainMenu = holder.getActionBars("site.main");
        mainMenu.retarget(Retarget.STOP, stop);

        BusyJobsManager.getInstance().register(this);
    }

    @Override
    protected void update(final BusyJob job) {
        // The job argument is ignored; only whether the stack is empty matters.
        stop.setEnabled(!isEmpty());
    }

    private BusyJobsDialog getJobsDialog() {
        // The dialog is built once and reused. It is anchored to the toolbar button whose icon is
        // the very same object as the STOP icon (a reference comparison), or to null if no button
        // matches.
        if (jobsDialog == null) {
            final JToolBar toolBar = SiteApplication.getSite().
                    getMenuManager().getMainToolBar();
            AbstractButton stopButton = null;
            for (AbstractButton button : Components.findAll(AbstractButton.class, toolBar)) {
                if (button.getIcon() == Retarget.STOP.getIcon()) {
                    stopButton = button;
                    break;
                }
            }
            jobsDialog = new BusyJobsDialog(stopButton, false);
        }
        return jobsDialog;
    }

}
