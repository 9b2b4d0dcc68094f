/*
 * Builds the PDF-to-images screen by loading FXML with itself as root and controller, then tracks
 * a chosen source PDF and output directory in object properties alongside format and DPI combo
 * boxes. A binding keeps Begin disabled until all four are set and no task is active. Begin then
 * reads those values into a new GenerateImagesFromPdfTaskService and starts it. load must be
 * called before any handler runs, because the choosers and properties are created there.
 */
package com.qualatra.pdf.utility.ui.component;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.service.GenerateImagesFromPdfTaskService;

import java.io.File;
import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PdfToImages extends VBox {
    @Autowired
    private TaskProgress taskProgress;

    @FXML private VBox root;
    @FXML private Button beginButton, chooseFileButton, chooseOutputDirectoryButton;
    @FXML private ComboBox<String> outputFormatComboBox, imageDpiComboBox;
    @FXML private Label filePathLabel, outputDirectoryLabel;

    private FileChooser fileChooser;
    private DirectoryChooser directoryChooser;

    private ObjectProperty<File> selectedFile;
    private ObjectProperty<File> selectedDirectory;

    public void load() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/PdfToImages.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // Labels start empty until a file or directory is chosen.
        filePathLabel.setText("");
        outputDirectoryLabel.setText("");

        initializeFileChooser();
        initializeDirectoryChooser();

        // The chosen string, "JPG" or "PNG", is passed unchanged as the image format.
        outputFormatComboBox.setItems(FXCollections.observableArrayList("JPG", "PNG"));
        // DPI values are kept as strings for display and parsed to int on Begin, e.g. "196"
        // becomes 196.
        imageDpiComboBox.setItems(FXCollections.observableArrayList("144", "196", "256", "324", "400"));

        // Both start null, which keeps Begin disabled until each is chosen.
        selectedFile = new SimpleObjectProperty<>(null);
        selectedDirectory = new SimpleObjectProperty<>(null);

        // All four inputs must be present and no task active; clearing any one of them disables
        // Begin again.
        beginButton.disableProperty().bind(
            selectedFile.isNull()
                .or(selectedDirectory.isNull())
                .or(outputFormatComboBox.getSelectionModel().selectedItemProperty().isNull())
                .or(imageDpiComboBox.getSelectionModel().selectedItemProperty().isNull())
                .or(taskProgress.activeProperty())
        );
    }

    private void initializeFileChooser() {
        fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));

        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf", "*.PDF");
        fileChooser.getExtensionFilters().add(filter);
    }

    private void initializeDirectoryChooser() {
        directoryChooser = new DirectoryChooser();
        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
    }

    @FXML
    public void handleChooseSourceFile(ActionEvent event) {
        if (selectedFile.get() != null) {
            // Reopens the chooser in the folder of the last chosen PDF.
            fileChooser.setInitialDirectory(selectedFile.get().getParentFile());
        }

        // A cancelled dialog returns null, leaving the previous file and label unchanged.
        File f = fileChooser.showOpenDialog(root.getScene().getWindow());
        if (f == null) {
            return;
        }

        selectedFile.set(f);

        if (selectedFile.get() != null) {
            filePathLabel.setText(selectedFile.get().getAbsolutePath());
        } else {
            filePathLabel.setText("");
        }
    }

    @FXML
    public void handleChooseOutputDirectory(ActionEvent event) {
        if (selectedDirectory.get() != null) {
            // Starts the chooser one level above the previously chosen directory.
            directoryChooser.setInitialDirectory(selectedDirectory.get().getParentFile());
        }

        // Returns null on cancel, keeping the earlier directory.
        File f = directoryChooser.showDialog(root.getScene().getWindow());
        if (f == null) {
            return;
        }

        selectedDirectory.set(f);

        if (selectedDirectory.get() != null) {
            outputDirectoryLabel.setText(selectedDirectory.get().getAbsolutePath());
        } else {
            outputDirectoryLabel.setText("");
        }
    }

    @FXML
    public void handleBeginAction(ActionEvent event) {
        // A new service per click, with the settings read at that moment; the parse relies on the
        // binding above keeping Begin disabled until both combo boxes have a selection.
        GenerateImagesFromPdfTaskService service = new GenerateImagesFromPdfTaskService();
        service.setSourceFile(selectedFile.get());
        service.setOutputDirectory(selectedDirectory.get());
        service.setImageFormat(outputFormatComboBox.getValue());
        service.setImageDpi(Integer.parseInt(imageDpiComboBox.getValue()));
        service.setTaskProgress(taskProgress);

        // Starts the conversion on a background thread; the service must be started from the FX
        // thread, where this handler runs.
        service.start();
    }
}
