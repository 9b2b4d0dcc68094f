/*
 * Checks that App.start builds the main window through the Spring context. After start runs on the
 * FX thread, the two screen containers hold a PdfToImages and a CombinePdfs, the status label is
 * empty and the progress bar is hidden. The finally block hides the window and calls App.stop,
 * which closes the context, so a failing assertion still releases it.
 */
package com.qualatra.pdf.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.qualatra.pdf.utility.ui.component.CombinePdfs;
import com.qualatra.pdf.utility.ui.component.PdfToImages;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class AppTest {

    @Test
    void startOpensTheMainWindowWithBothScreens() throws Exception {
        App app = new App();
        // A Stage must be created on the FX thread, so both the Stage and the start call run
        // inside Fx.call.
        Stage stage = Fx.call(() -> {
            Stage s = new Stage();
            app.start(s);
            return s;
        });
        try {
            // the screens are placed by a runLater queued during start, which has run by now
            Parent root = Fx.call(() -> stage.getScene().getRoot());
            // lookup takes a CSS id selector, and get(0) expects each screen to be the container's
            // first child.
            assertInstanceOf(PdfToImages.class, ((VBox) root.lookup("#pdfToImagesContainer")).getChildren().get(0));
            assertInstanceOf(CombinePdfs.class, ((VBox) root.lookup("#combinePdfsContainer")).getChildren().get(0));
            assertEquals("", ((Label) root.lookup("#statusLabel")).getText());
            assertFalse(root.lookup("#progressBar").isVisible());
        } finally {
            Fx.call(() -> {
                stage.hide();
                app.stop();
                return null;
            });
        }
    }
}
