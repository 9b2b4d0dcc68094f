/*
 * Runs a PDF merge in the background as a JavaFX Service. Callers set the source files, output
 * directory and progress model, then call start. createTask passes whatever the fields hold at
 * that moment to a CombinePdfFilesTask built with its builder, so setters called after start only
 * affect a later restart.
 */
package com.qualatra.pdf.utility.task.service;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.CombinePdfFilesTask;

import java.io.File;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class CombinePdfFilesTaskService extends Service<Void> {
    private List<File> sourceFiles;
    private File outputDirectory;
    private TaskProgress taskProgress;

    @Override
    protected Task<Void> createTask() {
        return CombinePdfFilesTask.builder()
                .sourceFiles(sourceFiles)
                .outputDirectory(outputDirectory)
                .taskProgress(taskProgress)
                .build();
    }

    public void setSourceFiles(List<File> sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    public void setOutputDirectory(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setTaskProgress(TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }
}
