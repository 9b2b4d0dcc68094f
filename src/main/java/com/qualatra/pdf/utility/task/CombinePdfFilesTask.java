package com.qualatra.pdf.utility.task;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.builder.CombinePdfFilesTaskBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.io.RandomAccessBufferedFileInputStream;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

/**
 * {@link CombinePdfFilesTask} class
 *
 */
public class CombinePdfFilesTask extends Task<Void> {

    private List<File> sourceFiles;

    private File outputDirectory;

    private TaskProgress taskProgress;

    /**
     * Static factory method
     *
     * @return builder
     */
    public static CombinePdfFilesTaskBuilder builder() {
        return new CombinePdfFilesTaskBuilder();
    }

    /**
     * Constructor
     *
     */
    public CombinePdfFilesTask() {
    }

    /**
     * (non-Javadoc)
     *
     * @see javafx.concurrent.Task#call()
     */
    @Override
    protected Void call() throws Exception {

        //
        // announce task
        //
        Platform.runLater(() -> {
            // call() runs on a background thread, so UI-bound progress updates are posted to the
            // FX thread.
            this.taskProgress.setActive(true);
            this.taskProgress.setTaskMessage("Combining PDF files ...");
        });

        //
        // prep output file
        //
        File outputFile = new File(this.outputDirectory, "output.pdf");
        // The output name is fixed, so an existing output.pdf stops the run with an error instead
        // of being overwritten. Clearing active also hides the progress bar.
        if (outputFile.exists()) {
            Platform.runLater(() -> {
                this.taskProgress.setActive(false);
                this.taskProgress.setTaskMessage("ERROR: output file already exists");
            });
            return null;
        }

        //
        // prep sources
        //
        List<InputStream> sources = new LinkedList<>();
        // The merged document follows the order of sourceFiles. The list must be non-null; a file
        // that cannot be opened fails the run like any merge error below.
        try {
            for (File f : this.sourceFiles) {
                sources.add(new RandomAccessBufferedFileInputStream(f));
            }
            // Passing false truncates rather than appends, though the check above means the file
            // is new here.
            try (OutputStream os = new FileOutputStream(outputFile, false)) {

                //
                // combine
                //
                PDFMergerUtility merger = new PDFMergerUtility();
                merger.addSources(sources);
                merger.setDestinationStream(os);
                // All merge buffers stay in heap memory, so the combined size of the inputs is
                // bounded by available heap.
                merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
                os.flush();
            }
        } catch (Exception ex) {
            // A failed run leaves no partial output.pdf behind and shows its error as the status.
            outputFile.delete();
            Platform.runLater(() -> {
                this.taskProgress.setActive(false);
                this.taskProgress.setTaskMessage("ERROR: " + ex.getMessage());
            });
            return null;
        } finally {

            //
            // close the sources
            //
            sources.forEach((s) -> {
                // The sources are closed in every case, after the output stream has already been
                // closed by try-with-resources.
                IOUtils.closeQuietly(s);
            });
        }

        //
        // announce completion
        //
        Platform.runLater(() -> {
            // An empty message clears the status label, and inactive hides the bar.
            this.taskProgress.setActive(false);
            this.taskProgress.setTaskMessage("");
        });
        return null;
    }

    /**
     * @return the sourceFiles
     */
    public List<File> getSourceFiles() {
        return sourceFiles;
    }

    /**
     * @param sourceFiles the sourceFiles to set
     */
    public void setSourceFiles(List<File> sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    /**
     * @return the outputDirectory
     */
    public File getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * @param outputDirectory the outputDirectory to set
     */
    public void setOutputDirectory(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    /**
     * @return the taskProgress
     */
    public TaskProgress getTaskProgress() {
        return taskProgress;
    }

    /**
     * @param taskProgress the taskProgress to set
     */
    public void setTaskProgress(TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }
}
