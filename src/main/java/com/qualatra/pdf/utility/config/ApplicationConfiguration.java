package com.qualatra.pdf.utility.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * {@link ApplicationConfiguration} class
 *
 */
@Configuration
@ComponentScan(basePackages = {
    "com.qualatra.pdf.utility"
})
public class ApplicationConfiguration {

    /**
     * Default constructor
     *
     */
    public ApplicationConfiguration() {
    }
}
