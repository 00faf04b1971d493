/*
 * Builds test inputs and captures output: addBox turns a box position into the points a camera
 * reports, writePcd writes a PCD file in ASCII or little-endian binary, and printedBy collects
 * what a main prints to System.out.
 */
package com.example.lxcameraapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Scenes for the stand-in camera, and what a main prints.
 */
public class TestScenes {
    /**
     * Adds the points a camera sees for a box at (x, y, z) once the convert config's rotation is
     * applied: the rotation's transpose of that point.
     */
    public static void addBox(List<double[]> scene, double[][] rotation, double x, double y, double z, int points) {
        double[] seen = new double[3];
        for (int i = 0; i < 3; i++) {
            // seen is the transpose applied to the point, which for a rotation is its inverse: the
            // quarter turn {{0,-1,0},{1,0,0},{0,0,1}} maps (5, 5, 100) to (5, -5, 100), and
            // applying the rotation to that gives back (5, 5, 100).
            seen[i] = rotation[0][i] * x + rotation[1][i] * y + rotation[2][i] * z;
        }
        for (int i = 0; i < points; i++) {
            // Every entry is the same array object, so changing one point changes them all.
            scene.add(seen);
        }
    }

    public static String printedBy(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            // Restored in finally so that a main which throws does not leave later output
            // captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Writes a PCD v0.7 file with its 11 header lines; each point is x, y, z and an rgb int.
     */
    public static void writePcd(Path file, boolean binary, float[]... points) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("# .PCD v0.7 - Point Cloud Data file format\nVERSION 0.7\nFIELDS x y z rgb\nSIZE 4 4 4 4\n"
                + "TYPE F F F U\nCOUNT 1 1 1 1\nWIDTH " + points.length + "\nHEIGHT 1\nVIEWPOINT 0 0 0 1 0 0 0\n"
                + "POINTS " + points.length + "\nDATA " + (binary ? "binary" : "ascii") + "\n").getBytes(StandardCharsets.US_ASCII));
        for (float[] point : points) {
            if (binary) {
                // 16 little-endian bytes a point; the rgb float is cast to int, so 7f is written
                // as 7.
                out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                        .putFloat(point[0]).putFloat(point[1]).putFloat(point[2]).putInt((int) point[3]).array());
            } else {
                out.write((point[0] + " " + point[1] + " " + point[2] + " " + (int) point[3] + "\n").getBytes(StandardCharsets.US_ASCII));
            }
        }
        // toAbsolutePath gives a bare file name a parent, where getParent would otherwise return
        // null.
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, out.toByteArray());
    }
}
