/*
 * Renders each page of one PDF to an image file, reporting start, failure and finish through a
 * TaskProgress model. Properties are set through the setters or the builder, then call() runs: it
 * picks JPEG or PNG settings and loads the document. For each page it renders a BufferedImage,
 * encodes it into an in-memory byte array and writes that array to page-N.ext in the output
 * directory. Every TaskProgress update goes through Platform.runLater because call() normally runs
 * off the JavaFX application thread and those properties drive bound controls.
 */
package com.qualatra.pdf.utility.task;

import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.builder.GenerateImagesFromPdfTaskBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Locale;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * {@link GenerateImagesFromPdfTask} class
 *
 */
public class GenerateImagesFromPdfTask extends Task<Void> {

    private File sourceFile;

    private File outputDirectory;

    /**
     * Any case of "jpg" selects JPEG mode; anything else gives .png names and ARGB rendering, but
     * the writer is still looked up by this exact name.
     */
    private String imageFormat;

    /**
     * PDF pages measure 72 units per inch, so at 150 DPI a 612x792 page renders as 1275x1650
     * pixels.
     */
    private int imageDpi;

    private TaskProgress taskProgress;

    /**
     * Static factory method
     *
     * @return builder
     */
    public static GenerateImagesFromPdfTaskBuilder builder() {
        // Each call returns a new builder wrapping a fresh task.
        return new GenerateImagesFromPdfTaskBuilder();
    }

    /**
     * (non-Javadoc)
     *
     * @see javafx.concurrent.Task#call()
     */
    @Override
    protected Void call() throws Exception {
        Platform.runLater(()->{
            this.taskProgress.setActive(true);
            this.taskProgress.setTaskMessage("Converting pages to images ...");
        });
        
        //
        // setup for conversion
        //
        boolean jpegMode = "jpg".equals(this.imageFormat.toLowerCase());
        String extension = jpegMode ? "jpg" : "png";
        // JPEG carries no alpha channel, so JPEG pages render as RGB while PNG keeps transparency
        // with ARGB.
        ImageType outputImageType = jpegMode ? ImageType.RGB : ImageType.ARGB;

        //
        // load the PDF document
        //
        try (PDDocument pdfDocument = PDDocument.load(this.sourceFile)) {

            //
            // convert each and every page
            //
            int pageCount = pdfDocument.getNumberOfPages();
            for (int i = 0; i < pageCount; i++) {

                // A fresh writer is taken for each page and disposed in the finally below; next()
                // throws NoSuchElementException when no writer matches the name, and the outer
                // catch reports it.
                ImageWriter imageWriter = ImageIO.getImageWritersByFormatName(this.imageFormat).next();

                byte[] imageBytes = null;
                try (ByteArrayOutputStream os = new ByteArrayOutputStream(); ImageOutputStream ios = ImageIO.createImageOutputStream(os)) {

                    //
                    // convert a page
                    //
                    PDFRenderer renderer = new PDFRenderer(pdfDocument);
                    // Lets PDFBox downscale large embedded images while rendering, trading detail
                    // for memory and speed.
                    renderer.setSubsamplingAllowed(true);
                    // Page index i is zero-based.
                    BufferedImage image = renderer.renderImageWithDPI(i, this.imageDpi, outputImageType);

                    //
                    // figure out the image params
                    //
                    ImageWriteParam writeParams = null;
                    if (jpegMode) {
                        // setCompressionQuality throws unless the mode is MODE_EXPLICIT; 0.85 is
                        // on the 0 to 1 scale where 1 is highest quality.
                        JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(Locale.getDefault());
                        jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                        jpegParams.setCompressionQuality(0.85f);
                        writeParams = jpegParams;
                    } else {
                        writeParams = imageWriter.getDefaultWriteParam();
                    }

                    //
                    // now write the image to our output stream
                    //
                    imageWriter.setOutput(ios);
                    // No stream metadata, image metadata or thumbnail is written.
                    imageWriter.write(null, new IIOImage(image, null, null), writeParams);

                    //
                    // flush
                    //
                    ios.flush();
                    // Flushing ios first pushes its buffered bytes into os so toByteArray sees the
                    // whole image.
                    os.flush();

                    //
                    // get the bytes
                    // 
                    imageBytes = os.toByteArray();
                } catch (Exception ex) {
                    // The wrapper's message is the cause's toString(), so the status reads like
                    // "ERROR: java.io.IOException: ...".
                    throw new RuntimeException(ex);
                } finally {

                    //
                    // here we should free image writer resources
                    //
                    try {
                        // Dispose failures are ignored so they cannot replace the exception
                        // already in flight.
                        imageWriter.dispose();
                    } catch (Exception ex) {
                    }
                }

                //
                // now we know we have the bytes for an image, let's write it to disk
                //
                File outputFile = new File(this.outputDirectory, String.format("page-%d.%s", i + 1, extension));
                // Files are numbered from 1, so index 0 becomes page-1.png or page-1.jpg; append
                // false overwrites an existing file, and missing parent directories are created.
                try (ByteArrayInputStream is = new ByteArrayInputStream(imageBytes); OutputStream os = FileUtils.openOutputStream(outputFile, false)) {
                    IOUtils.copy(is, os);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        } catch (Exception ex) {
            // A failed run shows its error as the status instead of clearing it.
            Platform.runLater(()->{
                // Pages written before the failure stay on disk.
                this.taskProgress.setTaskMessage("ERROR: " + ex.getMessage());
                this.taskProgress.setActive(false);
            });
            // Returning normally means the Task still ends in the SUCCEEDED state even after an
            // error.
            return null;
        }

        Platform.runLater(()->{
            // Success clears the message so the label goes blank.
            this.taskProgress.setTaskMessage("");
            this.taskProgress.setActive(false);
        });
        return null;
    }

    /**
     * @return the sourceFile
     */
    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * @param sourceFile the sourceFile to set
     */
    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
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
     * @return the imageFormat
     */
    public String getImageFormat() {
        return imageFormat;
    }

    /**
     * @param imageFormat the imageFormat to set
     */
    public void setImageFormat(String imageFormat) {
        // Must be non-null before call(), which lower-cases it.
        this.imageFormat = imageFormat;
    }

    /**
     * @return the imageDpi
     */
    public int getImageDpi() {
        return imageDpi;
    }

    /**
     * @param imageDpi the imageDpi to set
     */
    public void setImageDpi(int imageDpi) {
        this.imageDpi = imageDpi;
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
        // Must be set before call(); every status update dereferences it inside runLater.
        this.taskProgress = taskProgress;
    }
}
