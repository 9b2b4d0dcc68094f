/*
 * Tests turning a PDF into one image file per page. convert sets up
 * GenerateImagesFromPdfTaskService as the screen does and runs it at 144 DPI. It writes into a
 * subfolder named after the format and returns the message TaskProgress is left with. That message
 * is empty on success and starts with "ERROR: " on failure. Each call makes its own Spring
 * context, closed by try-with-resources.
 */
package com.qualatra.pdf.utility.ui.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualatra.pdf.utility.Fx;
import com.qualatra.pdf.utility.config.ApplicationConfiguration;
import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.service.GenerateImagesFromPdfTaskService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javafx.concurrent.Worker;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class PdfToImagesTest {

    @TempDir
    Path dir;

    /**
     * Runs the job as PdfToImages.handleBeginAction sets it up, with the context's TaskProgress,
     * and returns the status message it leaves.
     */
    private String convert(String format, File pdf) throws Exception {
        // The output folder is named after the format, so the PNG and JPG runs stay apart. It is
        // not made here; the service creates it on success.
        File out = dir.resolve(format).toFile();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ApplicationConfiguration.class)) {
            TaskProgress taskProgress = context.getBean(TaskProgress.class);
            GenerateImagesFromPdfTaskService service = new GenerateImagesFromPdfTaskService();
            service.setSourceFile(pdf);
            service.setOutputDirectory(out);
            service.setImageFormat(format);
            // 144 DPI is two pixels per PDF point, because a point is 1/72 inch.
            service.setImageDpi(144);
            service.setTaskProgress(taskProgress);

            // SUCCEEDED is expected even for a bad source; the failure shows only in the returned
            // message.
            assertEquals(Worker.State.SUCCEEDED, Fx.run(service));
            assertFalse(Fx.call(taskProgress::isActive));
            return Fx.call(taskProgress::getTaskMessage);
        }
    }

    @Test
    void writesOnePageImageAtTheChosenDpiInTheChosenFormat() throws Exception {
        // pages 1 and 2 inches wide, 1 inch tall
        File pdf = Fx.pdf(dir.resolve("in.pdf").toFile(), 72, 144);

        assertEquals("", convert("PNG", pdf));
        File png = dir.resolve("PNG").toFile();
        // Images are named page-N with N counting from 1, and the format gives a lower-case
        // extension.
        assertArrayEquals(new String[] {"page-1.png", "page-2.png"}, sortedNames(png.listFiles()));
        BufferedImage first = ImageIO.read(new File(png, "page-1.png"));
        BufferedImage second = ImageIO.read(new File(png, "page-2.png"));
        // Worked example: page 1 is 72 by 72 points, and at 144 DPI it becomes 144 by 144 pixels.
        // Page 2 is 144 points wide, which gives 288 pixels.
        assertEquals(144, first.getWidth());
        assertEquals(144, first.getHeight());
        assertEquals(288, second.getWidth());

        assertEquals("", convert("JPG", pdf));
        assertArrayEquals(new String[] {"page-1.jpg", "page-2.jpg"}, sortedNames(dir.resolve("JPG").toFile().listFiles()));
        assertEquals(288, ImageIO.read(dir.resolve("JPG/page-2.jpg").toFile()).getWidth());
    }

    @Test
    void reportsASourceThatIsNotAPdf() throws Exception {
        File notPdf = Files.writeString(dir.resolve("in.pdf"), "not a pdf").toFile();

        assertTrue(convert("PNG", notPdf).startsWith("ERROR: "));
        // A source that fails to load leaves no output folder at all.
        assertFalse(dir.resolve("PNG").toFile().exists());
    }

    /**
     * File.listFiles returns names in no set order, so they are sorted before comparing.
     */
    private static String[] sortedNames(File[] files) {
        return Arrays.stream(files).map(File::getName).sorted().toArray(String[]::new);
    }
}
