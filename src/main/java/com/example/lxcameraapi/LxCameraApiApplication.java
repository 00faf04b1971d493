/*
 * Starts the Spring Boot application, which component-scans this package and its subpackages,
 * picking up the configuration and controller beans.
 */
package com.example.lxcameraapi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LxCameraApiApplication {
    public static void main(String[] args) {
        SpringApplication.run(LxCameraApiApplication.class, args);
    }
}
