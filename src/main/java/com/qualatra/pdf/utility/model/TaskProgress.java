package com.qualatra.pdf.utility.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ProgressBar;

import org.springframework.stereotype.Component;

/**
 * {@link TaskProgress} class
 *
 */
@Component
public class TaskProgress {

    private ProgressBar progressBar;

    private BooleanProperty active;
    
    private StringProperty taskMessage;

    /**
     * Constructor
     *
     */
    public TaskProgress() {
        // Both properties exist from construction so MainController can bind to them before any
        // task runs; the empty message leaves the label blank.
        active = new SimpleBooleanProperty(false);
        taskMessage = new SimpleStringProperty("");
    }

    /**
     * @return the progressBar
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * @param progressBar the progressBar to set
     */
    public void setProgressBar(ProgressBar progressBar) {
        // Stored for callers of the getter; visibility is driven by the active binding, not
        // through this reference.
        this.progressBar = progressBar;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active.get();
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        // Bound to UI controls, so callers set this on the FX thread; the tasks do so through
        // Platform.runLater.
        this.active.set(active);
    }

    /**
     * @return the active
     */
    public BooleanProperty activeProperty() {
        return active;
    }

    /**
     * @return the taskMessage
     */
    public String getTaskMessage() {
        return taskMessage.get();
    }

    /**
     * @param taskMessage the taskMessage to set
     */
    public void setTaskMessage(String taskMessage) {
        this.taskMessage.set(taskMessage);
    }

    /**
     * @return the taskMessage
     */
    public StringProperty taskMessageProperty() {
        return taskMessage;
    }
}
