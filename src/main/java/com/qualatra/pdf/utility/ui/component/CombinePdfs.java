/*
 * Builds the merge screen by loading FXML with itself as both root and controller, then keeps an
 * ordered list of chosen PDFs in an observable list property that the list view displays directly.
 * The user can add, remove and reorder entries and pick an output directory, while property
 * bindings enable or disable each button. Begin passes a copy of the list and the directory to a
 * new CombinePdfFilesTaskService. load must run before the component is shown, since the choosers,
 * properties and bindings are all created there.
 */
package com.qualatra.pdf.utility.ui.component;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.service.CombinePdfFilesTaskService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.VBox;
import javafx.scene.shape.SVGPath;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CombinePdfs extends VBox {
    /**
     * Injected progress model; while its active property is true, Begin stays disabled.
     */
    @Autowired
    private TaskProgress taskProgress;

    @FXML private VBox root;

    @FXML private Button addPdfFilesButton, removeSelectedPdfsButton, upButton, downButton;
    @FXML private Button chooseOutputDirectoryButton, beginButton;
    @FXML private Label outputDirectoryLabel;
    @FXML private ListView<File> listView;

    private FileChooser fileChooser;
    private DirectoryChooser directoryChooser;

    /**
     * Backs the list view; its order is the order the files are handed to the merge.
     */
    private ListProperty<File> selectedFiles;
    /**
     * Null until a directory is picked, which keeps Begin disabled.
     */
    private ObjectProperty<File> selectedDirectory;

    public void load() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/CombinePdfs.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            // Fills the @FXML fields, so every binding below must come after this call.
            fxmlLoader.load();
        } catch (IOException exception) {
            // Wrapped unchecked, so a missing or unreadable FXML makes load() itself throw.
            throw new RuntimeException(exception);
        }

        initializeFileChooser();
        initializeDirectoryChooser();
        selectedFiles = new SimpleListProperty<>(FXCollections.observableArrayList());
        selectedDirectory = new SimpleObjectProperty<>(null);

        outputDirectoryLabel.setText("");

        // Begin is enabled only with at least two files, a chosen directory and no active task;
        // with one file, size 1 < 2 keeps it disabled.
        beginButton.disableProperty().bind(
                selectedFiles.emptyProperty()
                        .or(Bindings.lessThan(selectedFiles.sizeProperty(), 2))
                        .or(selectedDirectory.isNull())
                        .or(taskProgress.activeProperty())
        );

        // The view shows the property's own list, so every add, set or clear on selectedFiles
        // appears at once.
        listView.itemsProperty().bind(selectedFiles);
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Remove is enabled as soon as any row is selected.
        removeSelectedPdfsButton.disableProperty().bind(Bindings.isNull(listView.getSelectionModel().selectedItemProperty()));

        initializeUpButton();
        initializeDownButton();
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

    private void initializeUpButton() {
        SVGPath path = new SVGPath();
        path.setContent("M214.6 41.4c-12.5-12.5-32.8-12.5-45.3 0l-160 160c-12.5 12.5-12.5 32.8 0 45.3s32.8 12.5 45.3 0L160 141.2V448c0 17.7 14.3 32 32 32s32-14.3 32-32V141.2L329.4 246.6c12.5 12.5 32.8 12.5 45.3 0s12.5-32.8 0-45.3l-160-160z");

        Bounds bounds = path.getBoundsInLocal();
        // Scales the icon so its larger side becomes 14 units, keeping the aspect ratio; a path
        // whose larger side is 448 gets 14 / 448 = 0.03125 on both axes.
        double scaleFactor = 14.0 / Math.max(bounds.getWidth(), bounds.getHeight());
        path.setScaleX(scaleFactor);
        path.setScaleY(scaleFactor);

        // Lets clicks anywhere within the button's bounds count, not only on the drawn shape.
        upButton.setPickOnBounds(true);
        upButton.setGraphic(path);
        upButton.setAlignment(Pos.CENTER);

        // Moving needs at least two files and at least one selected row.
        upButton.disableProperty().bind(
            Bindings.lessThan(selectedFiles.sizeProperty(),2)
                .or(Bindings.isEmpty(listView.getSelectionModel().getSelectedItems()))
        );
    }

    private void initializeDownButton() {
        SVGPath path = new SVGPath();
        path.setContent("M169.4 470.6c12.5 12.5 32.8 12.5 45.3 0l160-160c12.5-12.5 12.5-32.8 0-45.3s-32.8-12.5-45.3 0L224 370.8 224 64c0-17.7-14.3-32-32-32s-32 14.3-32 32l0 306.7L54.6 265.4c-12.5-12.5-32.8-12.5-45.3 0s-12.5 32.8 0 45.3l160 160z");

        Bounds bounds = path.getBoundsInLocal();
        double scaleFactor = 14.0 / Math.max(bounds.getWidth(), bounds.getHeight());
        path.setScaleX(scaleFactor);
        path.setScaleY(scaleFactor);

        downButton.setPickOnBounds(true);
        downButton.setGraphic(path);
        downButton.setAlignment(Pos.CENTER);

        downButton.disableProperty().bind(
            Bindings.lessThan(selectedFiles.sizeProperty(),2)
                .or(Bindings.isEmpty(listView.getSelectionModel().getSelectedItems()))
        );
    }

    @FXML
    public void handleAddPdfFilesAction(ActionEvent event) {
        // Reopens the chooser in the folder of the first listed file, if there is one.
        if (selectedFiles.get() != null && !selectedFiles.get().isEmpty()) {
            fileChooser.setInitialDirectory(selectedFiles.get().get(0).getParentFile());
        }

        // A cancelled dialog returns null, leaving the list unchanged.
        List<File> files = fileChooser.showOpenMultipleDialog(root.getScene().getWindow());
        if (files == null || files.isEmpty()) {
            return;
        }

        // Files are appended in the order the chooser returns them; a file already in the list is
        // added again.
        for (File f: files) {
            selectedFiles.get().add(f);
        }
    }

    @FXML
    public void handleRemoveSelectedPdfsAction(ActionEvent event) {
        // Rebuilds the list from the rows whose index is not selected, so removing several rows
        // never shifts the indices still to be checked. For example, [a, b, c, d] with rows 1 and
        // 3 selected becomes [a, c].
        ObservableList<Integer> indices =  listView.getSelectionModel().getSelectedIndices();

        List<File> filtered = new ArrayList<>();

        for (int i = 0; i < selectedFiles.size(); i++) {
            boolean match = false;

            for (int j = 0; j < indices.size(); j++) {
                Integer index = indices.get(j);

                if (index == i) {
                    match = true;
                }
            }

            if (!match) {
                filtered.add(selectedFiles.get(i));
            }
        }

        // Replacing the contents in place keeps the list view's binding to the same list.
        selectedFiles.clear();
        selectedFiles.addAll(filtered);
    }

    @FXML
    public void handleUpButtonAction(ActionEvent event) {
        // The selection model's live index list is copied and sorted so rows are processed
        // top-down. For example, in [a, b, c, d] with rows {0, 1, 3} selected, 0 and 1 match top
        // and stay put, and row 3 swaps with 2, giving [a, b, d, c].
        ObservableList<Integer> indices = listView.getSelectionModel().getSelectedIndices();
        List<Integer> sorted = new ArrayList<>(indices);
        Collections.sort(sorted);

        int top = 0;
        for (Integer index : sorted) {
            // The top row cannot move further up, nor can selected rows held right below it.
            if (index == top) {
                top++;
                continue;
            }

            // Swaps the row with the one above it; processing in ascending order means that
            // neighbour has already been handled.
            File tmp = selectedFiles.get().get(index - 1);
            selectedFiles.get().set(index-1, selectedFiles.get().get(index));
            selectedFiles.get().set(index, tmp);
        }

        // With several rows selected, the selection is cleared after the move; a single selection
        // is left as it is.
        if (indices.size() > 1) {
            listView.getSelectionModel().clearSelection();
        }
    }

    @FXML
    public void handleDownButtonAction(ActionEvent event) {
        // Same idea as the up move, but processed bottom-up. For example, in [a, b, c, d] with {0,
        // 2, 3} selected, rows 3 and 2 match bottom and stay put, and row 0 swaps with 1, giving
        // [b, a, c, d].
        ObservableList<Integer> indices = listView.getSelectionModel().getSelectedIndices();
        List<Integer> sorted = new ArrayList<>(indices);
        Collections.sort(sorted);
        Collections.reverse(sorted);

        // Last index; selected rows packed against the end are skipped as bottom moves up past
        // them.
        int bottom = selectedFiles.get().size() - 1;
        for (Integer index : sorted) {
            // The last row cannot move further down, nor can selected rows held right above it.
            if (index == bottom) {
                bottom--;
                continue;
            }

            File tmp = selectedFiles.get().get(index + 1);
            selectedFiles.get().set(index+1, selectedFiles.get().get(index));
            selectedFiles.get().set(index, tmp);
        }

        if (indices.size() > 1) {
            listView.getSelectionModel().clearSelection();
        }
    }

    @FXML
    public void handleChooseOutputDirectory(ActionEvent event) {
        // Starts the chooser one level above the previously chosen directory.
        if (selectedDirectory.get() != null) {
            directoryChooser.setInitialDirectory(selectedDirectory.get().getParentFile());
        }

        // A cancelled dialog returns null, so the earlier choice and label stay as they were.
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
        // A fresh service per click; it receives a copy of the list the view shows, so edits made
        // while the merge runs do not reach it.
        CombinePdfFilesTaskService service = new CombinePdfFilesTaskService();
        service.setSourceFiles(new ArrayList<>(selectedFiles.get()));
        service.setOutputDirectory(selectedDirectory.get());
        service.setTaskProgress(taskProgress);
        // Service.start runs on the FX thread, which is where this handler is invoked.
        service.start();
    }
}
