/*
 * Tests PointCloudProcessor's box counting and helpers against files in a fresh temporary
 * directory. The count helper fixes the bounds, writes the scene and the layer JSON, parses the
 * layers with getBoxPositionConf and passes them to slicing, so each counting test picks only
 * rotation, layers and points. The rest cover similarity of two clouds, reading ASCII and binary
 * PCD, and loading rotation and bounds from a config.
 */
package com.example.lxcameraapi.service.IndustrialCamera.algorithm;

import com.example.lxcameraapi.TestScenes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PointCloudProcessorTest {
    /**
     * With addBox the identity leaves each point where the box is, so scene coordinates equal box
     * coordinates.
     */
    static final double[][] IDENTITY = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    /** Two slots a layer: x 0..10 and x 20..30, both y 0..10; the bounds end at x = 25. */
    static final String SLOTS = "\"position\": [[0, 10, 10, 0], [20, 30, 10, 0]]";

    @TempDir
    Path dir;

    @Test
    void aSlotCountsOverTwoHundredPointsWithinFiftyOfItsLayer() throws IOException {
        List<double[]> scene = new ArrayList<>();
        // Slot 0: 201 points 49 from the layer. Slot 1: 200 points in the layer, 201 exactly 50 off.
        TestScenes.addBox(scene, IDENTITY, 5, 5, 149, 201);
        TestScenes.addBox(scene, IDENTITY, 22, 5, 100, 200);
        TestScenes.addBox(scene, IDENTITY, 22, 5, 150, 201);
        // Slot 0 counts; slot 1 holds 401 points yet does not, so the 201 exactly 50 off are not
        // added to the 200 in the layer.
        assertEquals(1, count(IDENTITY, "[{\"height\": 100, " + SLOTS + "}]", scene));
    }

    @Test
    void theHighestOccupiedLayerCountsTheLayersBelowItDownToLayerZero() throws IOException {
        String layers = "[{\"height\": 100, " + SLOTS + "}, {\"height\": 200, " + SLOTS + "}, {\"height\": 300, " + SLOTS + "}]";
        List<double[]> top = new ArrayList<>();
        TestScenes.addBox(top, IDENTITY, 5, 5, 300, 201);
        // The box is in slot 0 of layer index 2, so the expected count is the two layers below at
        // 2 slots each plus that box: 2 × 2 + 1 = 5.
        assertEquals(2 * 2 + 1, count(IDENTITY, layers, top));

        List<double[]> bottom = new ArrayList<>();
        TestScenes.addBox(bottom, IDENTITY, 5, 5, 100, 201);
        assertEquals(1, count(IDENTITY, layers, bottom));

        assertEquals(0, count(IDENTITY, layers, new ArrayList<>()));
    }

    @Test
    void pointsAreRotatedThenClippedToTheBounds() throws IOException {
        double[][] quarterTurn = {{0, -1, 0}, {1, 0, 0}, {0, 0, 1}};
        List<double[]> scene = new ArrayList<>();
        // addBox stores (5, -5, 100); y -5 is below the bounds' minimum of 0, so this box counts
        // only if points are rotated before they are clipped.
        TestScenes.addBox(scene, quarterTurn, 5, 5, 100, 201);
        // Slot 1 once rotated, but beyond the bounds.
        TestScenes.addBox(scene, quarterTurn, 28, 5, 100, 201);
        assertEquals(1, count(quarterTurn, "[{\"height\": 100, " + SLOTS + "}]", scene));
    }

    @Test
    void similarityIsTheShareOfCellsWhoseHeightsMatch() throws IOException {
        Path config = Files.writeString(dir.resolve("pe.json"),
                "{\"min_pt\": [0, 0, 0], \"max_pt\": [100, 100, 100], \"rotation\": [1, 0, 0, 0, 1, 0, 0, 0, 1]}");
        List<double[]> cloud1 = new ArrayList<>();
        List<double[]> cloud2 = new ArrayList<>();
        // Points at the centres of the four quarters of the 0..100 bounds in x and z, with height
        // carried in y.
        double[][] cells = {{25, 25}, {25, 75}, {75, 25}, {75, 75}};
        for (int i = 0; i < cells.length; i++) {
            TestScenes.addBox(cloud1, IDENTITY, cells[i][0], 50, cells[i][1], 3);
            TestScenes.addBox(cloud2, IDENTITY, cells[i][0], i < 3 ? 50 : 80, cells[i][1], 3);
        }
        PcdPojo pojo = new PcdPojo();
        pojo.setConfigPath(config.toString());
        pojo.setPcd1(dir.resolve("1.pcd").toString());
        pojo.setPcd2(dir.resolve("2.pcd").toString());
        PointCloudProcessor.writePCD(cloud1, pojo.getPcd1());
        PointCloudProcessor.writePCD(cloud2, pojo.getPcd2());
        // Three of the four cells have the same y in both clouds: 3 / 4 = 0.75, with 3 expected as
        // the pojo's count.
        assertEquals(0.75, PointCloudProcessor.similarity(pojo, 2));
        assertEquals(3, pojo.getCount());

        // The first cell of a column empty in both, the others one point against two.
        cloud1.clear();
        cloud2.clear();
        for (int i = 1; i < cells.length; i++) {
            TestScenes.addBox(cloud1, IDENTITY, cells[i][0], 50, cells[i][1], 1);
            TestScenes.addBox(cloud2, IDENTITY, cells[i][0], i < 3 ? 50 : 80, cells[i][1], 2);
        }
        PointCloudProcessor.writePCD(cloud1, pojo.getPcd1());
        PointCloudProcessor.writePCD(cloud2, pojo.getPcd2());
        // Cell 0 stays in the denominator without matching, and one point against two does not
        // stop cells 1 and 2 matching: 2 / 4 = 0.5.
        assertEquals(0.5, PointCloudProcessor.similarity(pojo, 2));
        assertEquals(2, pojo.getCount());

        pojo.setConfigPath(dir.resolve("missing.json").toString());
        // A missing config is expected to give 0 rather than throw.
        assertEquals(0, PointCloudProcessor.similarity(pojo, 2));
    }

    @Test
    void readsWhatWritePcdWroteAndBinaryLittleEndian() throws IOException {
        String ascii = dir.resolve("ascii.pcd").toString();
        PointCloudProcessor.writePCD(List.of(new double[]{1.5, -2, 3}, new double[]{4, 5, 6.25}), ascii);
        Path binary = dir.resolve("binary.pcd");
        TestScenes.writePcd(binary, true, new float[]{1.5f, -2, 3, 7}, new float[]{4, 5, 6.25f, 0});
        // Both formats must yield only x, y and z; these values are exact in float, so exact
        // comparison holds for the binary file too.
        for (List<double[]> read : List.of(PointCloudProcessor.readPCD(ascii), PointCloudProcessor.readPCD(binary.toString()))) {
            assertEquals(2, read.size());
            assertArrayEquals(new double[]{1.5, -2, 3}, read.get(0));
            assertArrayEquals(new double[]{4, 5, 6.25}, read.get(1));
        }
    }

    @Test
    void setPcdInfoTakesTheRotationRowByRowAndTheBounds() throws IOException {
        Path config = Files.writeString(dir.resolve("pe.json"),
                "{\"min_pt\": [1, 2, 3], \"max_pt\": [4, 5, 6], \"rotation\": [1, 2, 3, 4, 5, 6, 7, 8, 9]}");
        PcdPojo pojo = new PcdPojo();
        pojo.setConfigPath(config.toString());
        pojo.setPCDInfo(pojo);
        // The nine rotation values fill the rows in order, and setPCDInfo writes into the pojo it
        // is given.
        assertArrayEquals(new double[][]{{1, 2, 3}, {4, 5, 6}, {7, 8, 9}}, pojo.getRotationMatrix());
        assertArrayEquals(new double[]{1, 2, 3}, pojo.getMinBounds());
        assertArrayEquals(new double[]{4, 5, 6}, pojo.getMaxBounds());
    }

    /**
     * Counts the boxes in the scene as the service does, with the layers read from their JSON.
     */
    private int count(double[][] rotation, String layers, List<double[]> scene) throws IOException {
        PcdPojo pojo = new PcdPojo();
        pojo.setRotationMatrix(rotation);
        pojo.setMinBounds(new double[]{0, 0, 0});
        // Only x is narrowed, to 25, so the rotation test can place a box inside slot 1 yet out of
        // bounds.
        pojo.setMaxBounds(new double[]{25, 1000, 1000});
        pojo.setPcd1(dir.resolve("scene.pcd").toString());
        PointCloudProcessor.writePCD(scene, pojo.getPcd1());
        PointCloudProcessor processor = new PointCloudProcessor();
        // getBoxPositionConf takes a file path, so the layer JSON is written to disk first.
        return processor.slicing(pojo, processor.getBoxPositionConf(Files.writeString(dir.resolve("layers.json"), layers).toString()));
    }
}
