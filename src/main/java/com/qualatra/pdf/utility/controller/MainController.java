/*
 * Sets up the main window: it blanks the status label and hides the progress bar, then defers
 * placing the two page components into their containers. It binds the label text and bar
 * visibility to the shared TaskProgress model, so work elsewhere updates the screen only by
 * setting TaskProgress properties.
 */
package com.qualatra.pdf.utility.controller;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.ui.component.CombinePdfs;
import com.qualatra.pdf.utility.ui.component.PdfToImages;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * {@link MainController} class
 *
 */
@Component
public class MainController implements Initializable {

    @Autowired
    private TaskProgress taskProgress;

    @FXML
    private Label statusLabel;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private VBox pdfToImagesContainer;

    @FXML
    private VBox combinePdfsContainer;

    @Autowired
    private PdfToImages pdfToImages;

    @Autowired
    private CombinePdfs combinePdfs;

    /**
     * Default constructor
     *
     */
    public MainController() {
    }

    /**
     * (non-Javadoc)
     *
     * @see javafx.fxml.Initializable#initialize(java.net.URL,
     * java.util.ResourceBundle)
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // These direct sets must come before the bindings below, since setting a bound property
        // throws.
        statusLabel.setText("");
        progressBar.setVisible(false);

        //
        // place our components on the screen
        //
        Platform.runLater(() -> {

            //
            // add our pages
            //
            pdfToImages.load();
            // Clearing first avoids adding the same node twice to one parent, which JavaFX
            // rejects.
            pdfToImagesContainer.getChildren().clear();
            pdfToImagesContainer.getChildren().add(pdfToImages);

            combinePdfs.load();
            combinePdfsContainer.getChildren().clear();
            combinePdfsContainer.getChildren().add(combinePdfs);
        });

        //
        // bind our status data
        //
        taskProgress.setProgressBar(progressBar);
        // One-way bindings: the label mirrors taskMessage and the bar is shown only while active
        // is true.
        statusLabel.textProperty().bind(taskProgress.taskMessageProperty());
        progressBar.visibleProperty().bind(taskProgress.activeProperty());
    }
}
