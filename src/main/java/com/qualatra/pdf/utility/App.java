package com.qualatra.pdf.utility;

import com.qualatra.pdf.utility.config.ApplicationConfiguration;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * {@link App} class
 *
 */
public class App extends Application {

    private AnnotationConfigApplicationContext context;

    /**
     * Constructor
     *
     */
    public App() {
    }

    /**
     * (non-Javadoc)
     *
     * @see javafx.application.Application#start(javafx.stage.Stage)
     */
    @Override
    public void start(Stage stage) throws Exception {

        //
        // create the Spring context, which holds our controllers and components
        //
        context = new AnnotationConfigApplicationContext(ApplicationConfiguration.class);

        //
        // load the main window, taking its controller from the context
        //
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Main.fxml"));
        fxmlLoader.setControllerFactory(context::getBean);
        Parent root = fxmlLoader.load();

        stage.setTitle("PDF Utility");
        stage.setScene(new Scene(root));
        stage.show();
    }

    /**
     * (non-Javadoc)
     *
     * @see javafx.application.Application#stop()
     */
    @Override
    public void stop() {
        context.close();
    }

    /**
     *
     * @param args command-line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
}
