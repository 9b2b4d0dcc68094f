/*
 * Tests the combine-PDFs feature with a new Spring context for each test. Three tests run
 * CombinePdfFilesTaskService directly and read back output.pdf from the temp folder. Fx.pdf gives
 * each source page a chosen width, so the output's page widths show which page came from where.
 * One test drives the screen to show that editing the list during a merge has no effect on it, and
 * one presses the remove, up and down buttons.
 */
package com.qualatra.pdf.utility.ui.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualatra.pdf.utility.Fx;
import com.qualatra.pdf.utility.config.ApplicationConfiguration;
import com.qualatra.pdf.utility.model.TaskProgress;
import com.qualatra.pdf.utility.task.service.CombinePdfFilesTaskService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.ObjectProperty;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CombinePdfsTest {

    /**
     * JUnit makes a new temp folder for each test and uses it as both the source folder and the
     * output folder.
     */
    @TempDir
    Path dir;

    private AnnotationConfigApplicationContext context;

    private TaskProgress taskProgress;

    /**
     * A new context per test keeps the TaskProgress state of one test out of the next;
     * closeContext releases it afterwards.
     */
    @BeforeEach
    void createContext() {
        context = new AnnotationConfigApplicationContext(ApplicationConfiguration.class);
        taskProgress = context.getBean(TaskProgress.class);
    }

    @AfterEach
    void closeContext() {
        context.close();
    }

    /**
     * Runs the job as CombinePdfs.handleBeginAction sets it up, with the context's TaskProgress.
     */
    private void combine(List<File> sources) throws Exception {
        CombinePdfFilesTaskService service = new CombinePdfFilesTaskService();
        service.setSourceFiles(sources);
        service.setOutputDirectory(dir.toFile());
        service.setTaskProgress(taskProgress);
        // Fx.run starts the service on the FX thread and blocks until it stops running. SUCCEEDED
        // is expected even in the error tests below, where the failure shows only in the task
        // message.
        assertEquals(Worker.State.SUCCEEDED, Fx.run(service));
        // TaskProgress must be inactive again once the job ends; it is read on the FX thread like
        // every other call here.
        assertFalse(Fx.call(taskProgress::isActive));
    }

    @Test
    void writesOutputWithThePagesInListOrder() throws Exception {
        File a = Fx.pdf(dir.resolve("a.pdf").toFile(), 100);
        File b = Fx.pdf(dir.resolve("b.pdf").toFile(), 200, 250);
        File c = Fx.pdf(dir.resolve("c.pdf").toFile(), 300);

        // The list order c, a, b with widths 300; 100; 200, 250 must give 300, 100, 200, 250: the
        // files in list order, each file's pages in their own order.
        combine(List.of(c, a, b));

        // An empty message means success, while failures leave a message starting with "ERROR: ".
        assertEquals("", Fx.call(taskProgress::getTaskMessage));
        assertArrayEquals(new float[] {300, 100, 200, 250}, outputPageWidths());
    }

    private float[] outputPageWidths() throws Exception {
        // Reading each page's media box width gives back the width marker set by Fx.pdf.
        try (PDDocument output = PDDocument.load(dir.resolve("output.pdf").toFile())) {
            float[] widths = new float[output.getNumberOfPages()];
            int i = 0;
            for (PDPage page : output.getPages()) {
                widths[i++] = page.getMediaBox().getWidth();
            }
            return widths;
        }
    }

    @Test
    void mergesTheListAsItWasWhenBeginWasPressed() throws Exception {
        File a = Fx.pdf(dir.resolve("a.pdf").toFile(), 100);
        File b = Fx.pdf(dir.resolve("b.pdf").toFile(), 200);
        CombinePdfs screen = context.getBean(CombinePdfs.class);
        CompletableFuture<Void> done = new CompletableFuture<>();
        Fx.call(() -> {
            screen.load();
            // the output folder, as the folder dialog would set it
            Field directory = CombinePdfs.class.getDeclaredField("selectedDirectory");
            directory.setAccessible(true);
            @SuppressWarnings("unchecked")
            ObjectProperty<File> selectedDirectory = (ObjectProperty<File>) directory.get(screen);
            selectedDirectory.set(dir.toFile());
            @SuppressWarnings("unchecked")
            ListView<File> listView = (ListView<File>) screen.lookup("#listView");
            listView.getItems().addAll(a, b);
            // The listener completes done when TaskProgress turns inactive, which marks the end of
            // the merge. It is added before the begin call so the change is not missed.
            taskProgress.activeProperty().addListener((o, was, active) -> {
                if (!active) {
                    done.complete(null);
                }
            });

            // The items are cleared in the same FX-thread call right after begin, so the merge can
            // only have used the list as it was at that moment.
            screen.handleBeginAction(null);
            // an edit while the merge runs
            listView.getItems().clear();
            return null;
        });
        // The wait runs outside Fx.call, so the FX thread is not blocked while the merge finishes.
        done.get(60, TimeUnit.SECONDS);

        assertEquals("", Fx.call(taskProgress::getTaskMessage));
        // Widths 100 and 200 show both files were merged even though the list was emptied.
        assertArrayEquals(new float[] {100, 200}, outputPageWidths());
    }

    @Test
    void refusesAnExistingOutputFile() throws Exception {
        // An output.pdf holding "kept" is already there. The merge must report the exact message
        // and leave that content as it was.
        Path output = Files.writeString(dir.resolve("output.pdf"), "kept");

        combine(List.of(Fx.pdf(dir.resolve("a.pdf").toFile(), 100), Fx.pdf(dir.resolve("b.pdf").toFile(), 200)));

        assertEquals("ERROR: output file already exists", Fx.call(taskProgress::getTaskMessage));
        assertEquals("kept", Files.readString(output));
    }

    @Test
    void reportsAFailedMergeAndLeavesNoOutput() throws Exception {
        // A second source that is not a PDF makes the merge fail. Only the "ERROR: " prefix is
        // checked, and no output.pdf may be left behind.
        File notPdf = Files.writeString(dir.resolve("b.pdf"), "not a pdf").toFile();

        combine(List.of(Fx.pdf(dir.resolve("a.pdf").toFile(), 100), notPdf));

        assertTrue(Fx.call(taskProgress::getTaskMessage).startsWith("ERROR: "));
        assertFalse(dir.resolve("output.pdf").toFile().exists());
    }

    @Test
    void removeUpAndDownRearrangeTheList() throws Exception {
        CombinePdfs screen = context.getBean(CombinePdfs.class);
        Fx.call(() -> {
            screen.load();
            @SuppressWarnings("unchecked")
            ListView<File> listView = (ListView<File>) screen.lookup("#listView");
            Button remove = (Button) screen.lookup("#removeSelectedPdfsButton");
            Button up = (Button) screen.lookup("#upButton");
            Button down = (Button) screen.lookup("#downButton");
            // These files don't exist on disk; only their place in the list matters here.
            File a = new File("a"), b = new File("b"), c = new File("c"), d = new File("d"), e = new File("e");
            listView.getItems().addAll(a, b, c, d, e);

            // Selecting b and d at rows 1 and 3 and removing them leaves a, c, e.
            listView.getSelectionModel().selectIndices(1, 3);
            remove.fire();
            assertEquals(List.of(a, c, e), listView.getItems());

            // a selected block moves together, and rows at the edge stay put
            listView.getSelectionModel().clearSelection();
            // Selecting c and e at rows 1 and 2 and moving up lifts the block above a, giving c,
            // e, a.
            listView.getSelectionModel().selectIndices(1, 2);
            up.fire();
            assertEquals(List.of(c, e, a), listView.getItems());

            listView.getSelectionModel().clearSelection();
            // With c and e at rows 0 and 1, moving down lets a rise to the top again, giving a, c,
            // e.
            listView.getSelectionModel().selectIndices(0, 1);
            down.fire();
            assertEquals(List.of(a, c, e), listView.getItems());

            // Up on the first row and down on the last row leave the list unchanged.
            listView.getSelectionModel().clearAndSelect(0);
            up.fire();
            assertEquals(List.of(a, c, e), listView.getItems());
            listView.getSelectionModel().clearAndSelect(2);
            down.fire();
            assertEquals(List.of(a, c, e), listView.getItems());
            return null;
        });
    }
}
