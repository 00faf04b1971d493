package com.example.lxcameraapi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
            seen[i] = rotation[0][i] * x + rotation[1][i] * y + rotation[2][i] * z;
        }
        for (int i = 0; i < points; i++) {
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
            System.setOut(out);
        }
        return printed.toString();
    }
}
