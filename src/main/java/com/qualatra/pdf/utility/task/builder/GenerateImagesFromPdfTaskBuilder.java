package com.qualatra.pdf.utility.task.builder;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.GenerateImagesFromPdfTask;

import java.io.File;

/**
 * {@link GenerateImagesFromPdfTaskBuilder} class
 *
 */
public class GenerateImagesFromPdfTaskBuilder {

    //
    // build target
    //
    private final GenerateImagesFromPdfTask target;

    /**
     * Constructor
     *
     */
    public GenerateImagesFromPdfTaskBuilder() {

        //
        // create the target
        //
        this.target = new GenerateImagesFromPdfTask();
    }

    /**
     * Add sourceFile
     *
     * @param sourceFile
     * @return
     */
    public GenerateImagesFromPdfTaskBuilder sourceFile(File sourceFile) {
        // Every setter writes straight into the one task created in the constructor. build()
        // returns that same instance on each call, and a JavaFX Task runs only once.
        this.target.setSourceFile(sourceFile);
        return this;
    }

    /**
     * Add outputDirectory
     *
     * @param outputDirectory
     * @return
     */
    public GenerateImagesFromPdfTaskBuilder outputDirectory(File outputDirectory) {
        this.target.setOutputDirectory(outputDirectory);
        return this;
    }

    /**
     * Add imageFormat
     *
     * @param imageFormat
     * @return
     */
    public GenerateImagesFromPdfTaskBuilder imageFormat(String imageFormat) {
        // "jpg" in any case selects JPEG output at quality 0.85. Any other value produces .png
        // file names and is also the ImageIO writer name used for encoding.
        this.target.setImageFormat(imageFormat);
        return this;
    }

    /**
     * Add imageDpi
     *
     * @param imageDpi
     * @return
     */
    public GenerateImagesFromPdfTaskBuilder imageDpi(int imageDpi) {
        // If this is never called, the task renders at 0 DPI, because the int field defaults to 0.
        this.target.setImageDpi(imageDpi);
        return this;
    }

    /**
     * Add taskProgress
     *
     * @param taskProgress
     * @return
     */
    public GenerateImagesFromPdfTaskBuilder taskProgress(TaskProgress taskProgress) {
        // Required: call() uses taskProgress before doing any work.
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
    public GenerateImagesFromPdfTask build() {

        //
        // return
        //
        return this.target;
    }
}
