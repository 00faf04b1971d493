/*
 * Runs the whole Spring Boot application behind MockMvc and expects the box-count endpoint to
 * report 7 for three boxes written to scenes/127.0.0.1.pcd, so the answer depends on that file and
 * on conf/pe.json and conf/peconf.json.
 */
package com.example.lxcameraapi.controller;

import com.example.lxcameraapi.TestScenes;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.PcdPojo;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.PointCloudProcessor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

@SpringBootTest
@AutoConfigureMockMvc
class CategoryControllerTest {
    @Autowired
    MockMvc mockMvc;

    @Test
    void countsTheBoxesTheConfiguredCameraSees() throws Exception {
        // conf/pe.json holds PcdPojo's default rotation; conf/peconf.json has 4 slots a layer, layer
        // 1 at height 500. Three slots filled there: 1 × 4 + 3.
        double[][] rotation = new PcdPojo().getRotationMatrix();
        List<double[]> scene = new ArrayList<>();
        // Each box gets 201 points, one over the 200 a slot must exceed to count.
        TestScenes.addBox(scene, rotation, -550, 425, 500, 201);
        TestScenes.addBox(scene, rotation, 0, 425, 500, 201);
        TestScenes.addBox(scene, rotation, -550, 925, 500, 201);
        Files.createDirectories(Paths.get("scenes"));
        PointCloudProcessor.writePCD(scene, "scenes/127.0.0.1.pcd");

        // The request carries no parameters, so only the files written above and the conf files
        // decide the count.
        mockMvc.perform(get("/category/getBoxCount")).andExpect(content().string("7"));
    }
}
