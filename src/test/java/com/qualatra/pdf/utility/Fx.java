package com.qualatra.pdf.utility;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Worker;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Test helper: starts the JavaFX toolkit once, runs code on the FX thread and makes small PDFs.
 */
public final class Fx {

    static {
        Platform.startup(() -> {
        });
        Platform.setImplicitExit(false);
    }

    private Fx() {
    }

    /**
     * Runs the code on the FX thread and waits for its result.
     */
    public static <T> T call(Callable<T> code) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Starts the service on the FX thread, as the screens do, and returns its state once it stops
     * running.
     */
    public static Worker.State run(Service<?> service) throws Exception {
        CompletableFuture<Worker.State> done = new CompletableFuture<>();
        call(() -> {
            service.runningProperty().addListener((o, was, running) -> {
                if (!running) {
                    done.complete(service.getState());
                }
            });
            service.start();
            return null;
        });
        return done.get(60, TimeUnit.SECONDS);
    }

    /**
     * Writes a PDF with one page of the given width in points for each width, each 72 points tall.
     */
    public static File pdf(File file, float... pageWidths) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (float width : pageWidths) {
                document.addPage(new PDPage(new PDRectangle(width, 72)));
            }
            document.save(file);
        }
        return file;
    }
}
