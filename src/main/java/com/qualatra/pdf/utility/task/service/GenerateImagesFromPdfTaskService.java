/*
 * Runs a PDF-to-images conversion in the background as a JavaFX Service. The setters stage the
 * source PDF, output directory, image format, DPI and progress model. createTask, which Service
 * calls on start or restart, hands the current values to a new GenerateImagesFromPdfTask through
 * its builder.
 */
package com.qualatra.pdf.utility.task.service;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.GenerateImagesFromPdfTask;

import java.io.File;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class GenerateImagesFromPdfTaskService extends Service<Void> {
    private File sourceFile;
    private File outputDirectory;
    private String imageFormat;
    /**
     * Stays 0, the int default, if setImageDpi is never called before start.
     */
    private int imageDpi;
    private TaskProgress taskProgress;

    @Override
    protected Task<Void> createTask() {
        return GenerateImagesFromPdfTask.builder()
                .sourceFile(sourceFile)
                .outputDirectory(outputDirectory)
                .imageFormat(imageFormat)
                .imageDpi(imageDpi)
                .taskProgress(taskProgress)
                .build();
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setOutputDirectory(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setImageDpi(int imageDpi) {
        this.imageDpi = imageDpi;
    }

    public void setTaskProgress(TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }
}
