package com.qualatra.pdf.utility;

/**
 * {@link AppLauncher} class
 *
 */
public class AppLauncher {

    /**
    * Constructor
    *
    */
   public AppLauncher(){
   }
    
    /**
     * 
     * @param args command-line arguments
     */
    public static void main(String[] args) {
        //
        // we'll pass control to the App class
        //
        App.main(args);
    }
}
