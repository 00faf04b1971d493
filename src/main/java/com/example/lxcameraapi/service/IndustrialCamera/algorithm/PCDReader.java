/*
 * Prints the contents of a PCD point-cloud file to standard output. main picks a reader by
 * scanning text lines for the first one starting with DATA: if that line contains "binary", the
 * raw bytes are decoded as fixed 16-byte records after 11 header lines; otherwise each non-header
 * line is split on spaces and every token is printed on its own line. The format check and each
 * reader open the file separately, so the file is read twice.
 */
package com.example.lxcameraapi.service.IndustrialCamera.algorithm;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PCDReader {

    public static void main(String[] args) {
        String filePath = "path/to/your/file.pcd";

        try {
            if (isBinaryFormat(filePath)) {
                readBinaryPCD(filePath);
            } else {
                readAsciiPCD(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no line starts with DATA, so a file without that line is handled as
     * ASCII.
     */
    private static boolean isBinaryFormat(String filePath) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("DATA")) {
                    return line.contains("binary");
                }
            }
        }
        return false;
    }

    private static void readAsciiPCD(String filePath) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line starting with any header keyword is skipped wherever it appears, not only
                // before DATA.
                if (line.startsWith("#") || line.startsWith("VERSION") || line.startsWith("FIELDS") || line.startsWith("SIZE") ||
                        line.startsWith("TYPE") || line.startsWith("COUNT") || line.startsWith("WIDTH") ||
                        line.startsWith("HEIGHT") || line.startsWith("VIEWPOINT") || line.startsWith("POINTS") ||
                        line.startsWith("DATA")) {
                    continue;
                }
                // Splitting on a single space turns a run of spaces into empty tokens, and those
                // print as blank lines.
                String[] values = line.split(" ");
                // Process point cloud data
                for (String value : values) {
                    System.out.println(value);
                }
            }
        }
    }

    private static void readBinaryPCD(String filePath) throws IOException {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            ByteBuffer buffer = ByteBuffer.wrap(fis.readAllBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // Skip headers
            // Assumes x, y, z floats followed by rgb int
            int headerLineCount = 11; // Header is assumed to be 11 lines
            // Each pass discards bytes up to and including one newline, so after 11 passes the
            // position is at the first record; with fewer than 11 newlines buffer.get throws
            // BufferUnderflowException, which is unchecked and is not caught in main.
            for (int i = 0; i < headerLineCount; i++) {
                while (buffer.get() != '\n');
            }

            // A short last record, under 16 bytes, is left out.
            while (buffer.remaining() >= 16) {
                float x = buffer.getFloat();
                float y = buffer.getFloat();
                float z = buffer.getFloat();
                int rgb = buffer.getInt();

                // Process point cloud data
                System.out.printf("x: %f, y: %f, z: %f, rgb: %d%n", x, y, z, rgb);
            }
        }
    }
}
