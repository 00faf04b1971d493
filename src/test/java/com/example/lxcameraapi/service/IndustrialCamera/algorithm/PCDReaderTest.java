/*
 * Checks that PCDReader.main, which reads the fixed relative path below, prints one value a line
 * for ASCII files and one formatted line a point for binary ones.
 */
package com.example.lxcameraapi.service.IndustrialCamera.algorithm;

import com.example.lxcameraapi.TestScenes;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PCDReaderTest {

    @Test
    void mainPrintsTheDataValuesOfTheFileAsciiOrBinary() throws Exception {
        Path file = Paths.get("path/to/your/file.pcd");
        TestScenes.writePcd(file, false, new float[]{1.5f, -2, 3, 7});
        // Values print as parsed: floats with a decimal part, the rgb column as an integer.
        assertEquals(String.format("1.5%n-2.0%n3.0%n7%n"), TestScenes.printedBy(() -> PCDReader.main(new String[0])));

        PointCloudProcessor.writePCD(List.of(new double[]{1.5, -2, 3}), file.toString());
        assertEquals(String.format("1.5%n-2.0%n3.0%n"), TestScenes.printedBy(() -> PCDReader.main(new String[0])));

        TestScenes.writePcd(file, true, new float[]{1.5f, -2, 3, 7});
        // The expected text is built with %f and %n, so it follows the default locale and the
        // platform line separator.
        assertEquals(String.format("x: %f, y: %f, z: %f, rgb: 7%n", 1.5, -2.0, 3.0),
                TestScenes.printedBy(() -> PCDReader.main(new String[0])));
    }
}
