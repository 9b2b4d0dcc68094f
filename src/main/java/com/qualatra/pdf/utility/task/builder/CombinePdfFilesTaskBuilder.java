package com.qualatra.pdf.utility.task.builder;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.CombinePdfFilesTask;

import java.io.File;
import java.util.List;

/**
 * {@link CombinePdfFilesTaskBuilder} class
 *
 */
public class CombinePdfFilesTaskBuilder {

    //
    // build target
    //
    private final CombinePdfFilesTask target;

    /**
     * Constructor
     *
     */
    public CombinePdfFilesTaskBuilder() {

        //
        // create the target
        //
        this.target = new CombinePdfFilesTask();
    }

    /**
     * Add sourceFiles
     *
     * @param sourceFiles
     * @return
     */
    public CombinePdfFilesTaskBuilder sourceFiles(List<File> sourceFiles) {
        // Every setter writes straight into the one task created in the constructor. The list is
        // stored as passed, and its order becomes the merge order.
        this.target.setSourceFiles(sourceFiles);
        return this;
    }

    /**
     * Add outputDirectory
     *
     * @param outputDirectory
     * @return
     */
    public CombinePdfFilesTaskBuilder outputDirectory(File outputDirectory) {
        this.target.setOutputDirectory(outputDirectory);
        return this;
    }

    /**
     * Add taskProgress
     *
     * @param taskProgress
     * @return
     */
    public CombinePdfFilesTaskBuilder taskProgress(TaskProgress taskProgress) {
        // Required: call() uses taskProgress first thing. build() returns the same instance every
        // time, and a JavaFX Task runs only once.
        this.target.setTaskProgress(taskProgress);
        return this;
    }


    /**
     * Returns the fully built target Object instance.
     *
     *
     * @return an built Object instance.
     *
     */
    public CombinePdfFilesTask build() {

        //
        // return
        //
        return this.target;
    }
}
