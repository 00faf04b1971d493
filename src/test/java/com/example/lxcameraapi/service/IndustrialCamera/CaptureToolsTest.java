/*
 * Runs two command-line mains from the working directory and checks their files and printed
 * output. The save-image test expects each capture to be a byte-for-byte copy of the scene file
 * written for that camera. The processor test copies the conf files to where the main reads them,
 * then runs it twice: first with no scene, then with one box.
 */
package com.example.lxcameraapi.service.IndustrialCamera;

import com.example.lxcameraapi.TestScenes;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.PcdPojo;
import com.example.lxcameraapi.service.IndustrialCamera.algorithm.PointCloudProcessor;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The mains as the README runs them, in target/run, where the Windows paths are plain file names.
 */
class CaptureToolsTest {

    @Test
    void saveImageMainWritesWhatCameras1And2See() throws Exception {
        Files.createDirectories(Paths.get("scenes"));
        PointCloudProcessor.writePCD(List.of(new double[]{1, 2, 3}), "scenes/1.pcd");
        PointCloudProcessor.writePCD(List.of(new double[]{4, 5, 6}, new double[]{7, 8, 9}), "scenes/2.pcd");
        // Old outputs are deleted first so that files left by a previous run cannot pass the
        // comparison.
        Files.deleteIfExists(Paths.get("E:\\1-8-2-R.pcd"));
        Files.deleteIfExists(Paths.get("E:\\12-R.pcd"));

        LxPointCloudSaveImage.main(new String[0]);

        assertArrayEquals(Files.readAllBytes(Paths.get("scenes/1.pcd")), Files.readAllBytes(Paths.get("E:\\1-8-2-R.pcd")));
        assertArrayEquals(Files.readAllBytes(Paths.get("scenes/2.pcd")), Files.readAllBytes(Paths.get("E:\\12-R.pcd")));
    }

    @Test
    void processorMainCountsWhatCamera192_168_1_82Sees() throws Exception {
        // REPLACE_EXISTING lets reruns overwrite the copies instead of failing.
        Files.copy(Paths.get("conf/pe.json"), Paths.get("E:\\pe.json"), REPLACE_EXISTING);
        Files.copy(Paths.get("conf/peconf.json"), Paths.get("E:\\peconf.json"), REPLACE_EXISTING);
        Path scene = Paths.get("scenes/192.168.1.82.pcd");
        Files.deleteIfExists(scene);
        Files.deleteIfExists(Paths.get("E:\\1.pcd"));

        // No scene: the open retries for about 25 s, no stream starts on the missing handle,
        // nothing is captured and nothing counted.
        String printed = TestScenes.printedBy(() -> PointCloudProcessor.main(new String[0]));
        assertFalse(printed.contains("stop Stream"));
        assertEquals("0", lastLine(printed));

        // One box in layer 1 of conf/peconf.json (4 slots a layer): 1 × 4 + 1.
        List<double[]> boxes = new ArrayList<>();
        TestScenes.addBox(boxes, new PcdPojo().getRotationMatrix(), 0, 925, 500, 201);
        Files.createDirectories(scene.getParent());
        PointCloudProcessor.writePCD(boxes, scene.toString());
        // The second run reads the same copied conf files; only the scene has changed.
        assertEquals("5", lastLine(TestScenes.printedBy(() -> PointCloudProcessor.main(new String[0]))));
    }

    private static String lastLine(String printed) {
        // trim drops the trailing line break so the last element is the final printed line, and \R
        // splits on \n and \r\n alike; empty output gives an empty string.
        String[] lines = printed.trim().split("\\R");
        return lines[lines.length - 1];
    }
}
