package alvolio.ia.gui.apps.plugin;

import java.io.IOException;

/**
 * Applies actions to a plug-in when it is started or stopped.
 */
public interface PluginProcessor {

    /**
     * Notifies the state-dependant actions that the plug-in is started.
     */
    void onStart(Plugin plugin) throws IOException;

    /**
     * Notifies the state-dependant actions that the plug-in is stopped.
     */
    void onStop(Plugin plugin) throws IOException;

}
