/*
 * Compares two point clouds cell by cell and counts occupied storage slots in one cloud. Every
 * path first loads a PCD file into a list of x, y, z arrays with readPCD, then rotates each point
 * with the PcdPojo matrix and keeps only points inside its bounds box. similarity splits the X–Z
 * extent of that box into an n×n grid, takes a trimmed mean of Y per cell for each cloud, and
 * returns the share of cells whose normalized means differ by less than 0.01. slicing instead
 * tallies points per layer slot from BoxPositionConf entries and turns the tallies into a count.
 * setPCDInfo must run first for the matrix and bounds to come from the JSON file.
 */
package com.example.lxcameraapi.service.IndustrialCamera.algorithm;

import com.example.lxcameraapi.service.IndustrialCamera.LxPointCloudSaveImage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PointCloudProcessor {

    public static double similarity(PcdPojo pcdPojo, int n){

        try {
            // All three catches print and return 0; JsonMappingException and
            // JsonProcessingException are subclasses of IOException, so they must come before it
            // to compile, and a 0 here looks the same as a real score of zero.
            pcdPojo=pcdPojo.setPCDInfo(pcdPojo);
        } catch (JsonMappingException e) {
            e.printStackTrace();
            return 0d;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return 0d;
        } catch (IOException e) {
            e.printStackTrace();
            return 0d;
        }
        System.out.println(pcdPojo.toString());
        // Both clouds must load and be non-empty; an unreadable file gives null from readPCD and
        // the result 0.
        List<double[]> point1=readPCD(pcdPojo.getPcd1());
        if(point1==null||point1.isEmpty()) return 0d;
        List<double[]> point2=readPCD(pcdPojo.getPcd2());
        if(point2==null||point2.isEmpty()) return 0d;
        List<double[]> cellMeans=new ArrayList<>();
        // cellMeans collects one entry per cell but is not used after the call.
        return calculateTruncatedMeans(point1, point2, pcdPojo, n, cellMeans);
    }

    /**
     * Cells span X and Z, and Y is the compared value. With X bounds 0 to 1000 and n = 10, xStep
     * is 100 and cell i = 3 covers 300 ≤ x < 400. Each cell rotates and clips every point of both
     * clouds again, so work grows with n² times the point count. pointList gets one {xMin, zMin,
     * meanY1, meanY2} entry per cell that is not empty in both clouds.
     */
    public static double calculateTruncatedMeans(List<double[]> pointCloud1, List<double[]> pointCloud2, PcdPojo pcdPojo, int n, List<double[]> pointList) {
        // 设置n*n网格

        // 计算网格的尺寸
        double[] minBounds = pcdPojo.getMinBounds();
        double[] maxBounds = pcdPojo.getMaxBounds();
        double xStep = (maxBounds[0] - minBounds[0]) / n;
        double zStep = (maxBounds[2] - minBounds[2]) / n;

        // 统计相似网格数与网格总数
        int count = 0;
        int countTotal = 0;

        // 遍历每个网格并计算截断平均值
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // 定义网格的边界
                double gridXMin = minBounds[0] + i * xStep;
                double gridZMin = minBounds[2] + j * zStep;
                double gridXMax = minBounds[0] + (i + 1) * xStep;
                double gridZMax = minBounds[2] + (j + 1) * zStep;

                // 在网格内部提取点云数据
                List<Double> pointsInGrid1 = new ArrayList<>();
                for (double[] point : pointCloud1) {
                    point = rotatePoints(point, pcdPojo.getRotationMatrix());
                    if (clipPoints(point, minBounds, maxBounds)) {
                        // Upper cell edges are exclusive, so a point exactly on the max X or Z
                        // bound passes clipPoints but falls in no cell.
                        if (point[0] >= gridXMin && point[0] < gridXMax && point[2] >= gridZMin && point[2] < gridZMax) {
                            pointsInGrid1.add(point[1]);
                        }
                    }
                }

                List<Double> pointsInGrid2 = new ArrayList<>();
                for (double[] point : pointCloud2) {
                    point = rotatePoints(point, pcdPojo.getRotationMatrix());
                    if (clipPoints(point, minBounds, maxBounds)) {
                        if (point[0] >= gridXMin && point[0] < gridXMax && point[2] >= gridZMin && point[2] < gridZMax) {
                            pointsInGrid2.add(point[1]);
                        }
                    }
                }


                // 计算10%截断平均值
                double truncatedMeanY1 = calculateTruncatedMean(pointsInGrid1, 0.1);
                double truncatedMeanY2 = calculateTruncatedMean(pointsInGrid2, 0.1);

                // 归一化
                double newY1=(truncatedMeanY1-pcdPojo.getMinBounds()[1])/(pcdPojo.getMaxBounds()[1]-pcdPojo.getMinBounds()[1]);
                double newY2=(truncatedMeanY2-pcdPojo.getMinBounds()[1])/(pcdPojo.getMaxBounds()[1]-pcdPojo.getMinBounds()[1]);

                countTotal++;
                // When both cells are empty, this cell is skipped. It has already been added to
                // countTotal.
                if(Double.isNaN(newY1)&&Double.isNaN(newY2))
                {
                    continue;
                }
                System.out.println("similarity:"+newY1+"similarity2:"+newY2);
                // If only one side is NaN, Math.max and Math.min both return NaN, NaN < 0.01 is
                // false, and the cell counts as not similar while still being added to pointList.
                double max=Math.max(newY1,newY2);
                double min=Math.min(newY1,newY2);

                // 0.01 is one percent of the Y range; with a range of 1000 the two means must lie
                // within 10 units.
                if(max-min<0.01)
                {
                    count++;
                }
                pointList.add(new double[]{gridXMin,gridZMin,truncatedMeanY1,truncatedMeanY2});
            }

        }
        System.out.println(count);
        pcdPojo.setCount(count);
        // countTotal is n², so the ratio lies between 0 and 1; for n = 0 the loops never run and
        // 0.0 / 0 gives NaN.
        return (double) count/countTotal;
    }

    /**
     * Sorts the list in place and drops ceil(size × percentage) values from each end. For 25
     * values at 0.1, 3 are dropped per end and the middle 19 are averaged. At least one value is
     * kept, so one or two values give their mean. An empty list gives NaN.
     */
    private static double calculateTruncatedMean(List<Double> values, double percentage) {
        int trimCount = (int) Math.min(Math.ceil(values.size() * percentage), (values.size() - 1) / 2);
        values.sort(Comparator.naturalOrder());

        double sum = 0;
        for (int i = trimCount; i < values.size() - trimCount; i++) {
            sum += values.get(i);
        }

        return sum / (values.size() - 2 * trimCount);
    }

    /**
     * I/O errors from the format check or the ASCII read become null; a NumberFormatException from
     * a bad ASCII line is unchecked and reaches the caller instead.
     */
    public static List<double[]> readPCD(String filePath) {
        try {
            if (isBinaryFormat(filePath)) {
                return readBinaryPCD(filePath);
            } else {
                return readAsciiPCD(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads text lines until the first one starting with DATA and reports whether it mentions
     * binary; a file with no DATA line counts as ASCII.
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

    private static List<double[]> readAsciiPCD(String filePath) throws IOException {
        List<double[]> pointList = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {

                // The first loop consumes the header through the DATA line, so the second loop
                // starts at the first point; without a DATA line the file is used up and the list
                // comes back empty.
                if(line.startsWith("DATA")) break;
            }
            while ((line = reader.readLine()) != null) {
                double[] point = new double[3];
                // Tokens are split on one space and only the first three are parsed, so extra
                // columns such as rgb are ignored; a blank line or fewer than three tokens throws.
                String[] values = line.split(" ");
                point[0]=Double.parseDouble(values[0]);
                point[1]=Double.parseDouble(values[1]);
                point[2]=Double.parseDouble(values[2]);

                pointList.add(point);
            }
        }
        return pointList;
    }

    /**
     * Skips the header by counting 11 newlines, then reads 16-byte little-endian records. rgb is
     * read only to move past it. A short last record is left out; any exception returns null and
     * drops the whole cloud.
     */
    private static List<double[]> readBinaryPCD(String filePath) throws IOException {
        List<double[]> pointList = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(filePath)) {
            ByteBuffer buffer = ByteBuffer.wrap(fis.readAllBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // Skip headers
            // Assumes x, y, z floats followed by rgb int
            int headerLineCount = 11; // Header is assumed to be 11 lines
            for (int i = 0; i < headerLineCount; i++) {
                while (buffer.get() != '\n');
            }

            while (buffer.remaining() >= 16) {
                // Floats widen to double, and each point keeps only x, y and z.
                double x = buffer.getFloat();
                double y = buffer.getFloat();
                double z = buffer.getFloat();
                int rgb = buffer.getInt();

                pointList.add(new double[]{x, y, z});
            }
            return pointList;
        }catch (Exception e){
            return null;
        }

    }

    static void getPCDArray(String filePath)
    {

    }

    static void getPCDArray(Map<Double,Map<Double,Double>> clippedPoint,String filePath){
        // #.#### keeps at most four decimals and drops trailing zeros: 1.23456 prints as 1.2346
        // and 2.0 as 2.
        DecimalFormat df=new DecimalFormat("#.####");
        File file =new File(filePath+".txt");
        // Any existing .txt output at that path is removed before writing.
        file.delete();
        try (BufferedWriter bw=new BufferedWriter(new FileWriter(filePath+".txt")))
        {
            bw.write("[");
            // Rows follow the maps' iteration order, with outer key as x, inner key as y and value
            // as z; each row is written as [x, y, z] plus a comma and newline, all inside one
            // outer pair of brackets.
            for (Double x:clippedPoint.keySet()) {
                for (Double y:clippedPoint.get(x).keySet()) {
                    double z=clippedPoint.get(x).get(y);
                    bw.write("["+df.format(x) +", "+df.format(y) +", "+ df.format(z)+"],\n");
                }
            }
            bw.write("]");

        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns R · p as a new array and leaves the input unchanged; only the first three entries of
     * point are read, and row r of the matrix gives output coordinate r.
     */
    public static double[] rotatePoints(double[] point, double[][] rotationMatrix) {
        // 提取点的坐标
        double x = point[0];
        double y = point[1];
        double z = point[2];

        // 创建一个新的点数组来存储旋转后的点
        double[] rotatedPoint = new double[3];

        // 执行矩阵乘法
        rotatedPoint[0] = rotationMatrix[0][0] * x + rotationMatrix[0][1] * y + rotationMatrix[0][2] * z;
        rotatedPoint[1] = rotationMatrix[1][0] * x + rotationMatrix[1][1] * y + rotationMatrix[1][2] * z;
        rotatedPoint[2] = rotationMatrix[2][0] * x + rotationMatrix[2][1] * y + rotationMatrix[2][2] * z;

        return rotatedPoint;
    }

    /**
     * True only when all three coordinates lie within the box, inclusive at both ends on every
     * axis.
     */
    public static boolean clipPoints(double[] point, double[] minBounds, double[] maxBounds) {
        return point[0] >= minBounds[0] && point[0] <= maxBounds[0] &&
                point[1] >= minBounds[1] && point[1] <= maxBounds[1] &&
                point[2] >= minBounds[2] && point[2] <= maxBounds[2];
    }

    /**
     * Writes an ASCII PCD whose header is sized to the list, in the layout readAsciiPCD reads
     * back: the DATA line lacks binary and each point is one space-separated line. Doubles use
     * Java's default text form, which can include exponents like 1.0E-5 that Double.parseDouble
     * accepts.
     */
    public static void writePCD(List<double[]> points, String outputFilePath) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilePath))) {
            // Write the PCD header
            writer.write("# .PCD v0.7 - Point Cloud Data file format\n");
            writer.write("VERSION 0.7\n");
            writer.write("FIELDS x y z\n");
            writer.write("SIZE 4 4 4\n");
            writer.write("TYPE F F F\n");
            writer.write("COUNT 1 1 1\n");
            writer.write("WIDTH " + points.size() + "\n");
            writer.write("HEIGHT 1\n");
            writer.write("VIEWPOINT 0 0 0 1 0 0 0\n");
            writer.write("POINTS " + points.size() + "\n");
            writer.write("DATA ascii\n");

            // Write the point cloud data
            for (double[] point : points) {
                writer.write(point[0] + " " + point[1] + " " + point[2] + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns pcd1's points rotated and clipped to the bounds; a null or empty read is returned as
     * it is. It uses whatever matrix and bounds pcdPojo holds at the call.
     */
    List<double[]> slicing(PcdPojo pcdPojo)
    {
        List<double[]> point1=readPCD(pcdPojo.getPcd1());
        if(point1==null||point1.isEmpty()) return point1;
        List<double[]> clippedPoint=point1.stream()
                .map(v->rotatePoints(v,pcdPojo.getRotationMatrix()))
                .filter(v->clipPoints(v,pcdPojo.getMinBounds(),pcdPojo.getMaxBounds()))
                .collect(Collectors.toList());
        return clippedPoint;
    }


    /**
     * Sets pcd1 and the config path, loads the config so the matrix and bounds come from it, reads
     * the layer definitions and prints the resulting count.
     */
    public static void main(String[] args) {
        LxPointCloudSaveImage.saveImage("192.168.1.82","E:\\1.pcd",1);
        PcdPojo pcdPojo=new PcdPojo();
        pcdPojo.setPcd1("E:\\1.pcd");
        pcdPojo.setConfigPath("E:\\pe.json");
        try {
            pcdPojo.setPCDInfo(pcdPojo);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        PointCloudProcessor pointCloudProcessor=new PointCloudProcessor();
        List<BoxPositionConf> boxPositionConfs=pointCloudProcessor.getBoxPositionConf("E:\\peconf.json");
        int count=pointCloudProcessor.slicing(pcdPojo,boxPositionConfs);
        System.out.println(pcdPojo.toString());
        System.out.println(count);
    }


    /**
     * @param pcdPojo
     * @return int 锁定点的数量
     */
    public int slicing(PcdPojo pcdPojo,List<BoxPositionConf> boxPositionConfs)
    {
        // Only a failed read returns 0 early; an empty cloud falls through and also yields 0
        // because no slot gets points.
        List<double[]> point1=readPCD(pcdPojo.getPcd1());
        if(point1==null) return 0;
        Map<Integer,Integer> map=new HashMap<>();
        // collect is the terminal step that drives peek; without it no point would be tallied. The
        // collected list is not used afterwards. A point is counted in every layer and slot it
        // matches.
        List<double[]> clippedPoint=point1.stream()
                .map(v->rotatePoints(v,pcdPojo.getRotationMatrix()))
                .filter(v->clipPoints(v,pcdPojo.getMinBounds(),pcdPojo.getMaxBounds()))
                .peek(v->{
                    for (int i=0;i<boxPositionConfs.size();i++)
                    {
                        // Layer i matches when its height lies strictly within 50 of the point's
                        // z: height 300 accepts z from just above 250 to just below 350.
                        if(boxPositionConfs.get(i).getHeight()>v[2] -50&&boxPositionConfs.get(i).getHeight()<v[2] +50)
                        {
                            for (int j = 0; j < boxPositionConfs.get(i).getPosition().size(); j++) {
                                // A slot is the open rectangle pos[0] < x < pos[1] and pos[3] < y
                                // < pos[2].
                                if(boxPositionConfs.get(i).getPosition().get(j)[0]<v[0] &&boxPositionConfs.get(i).getPosition().get(j)[1]>v[0]
                                        &&boxPositionConfs.get(i).getPosition().get(j)[2]>v[1] &&boxPositionConfs.get(i).getPosition().get(j)[3]<v[1])
                                {
                                    // Slot keys start at 1 and run layer by layer: layer 2 with 4
                                    // slots and j = 1 gives 1 + 1 + 8 = 10. Keys stay distinct
                                    // across layers when every layer has the same slot count, and
                                    // the counting loop below uses the same formula.
                                    int position=j+1+i*boxPositionConfs.get(i).getPosition().size();
                                    map.put(position,map.getOrDefault(position,0)+1);
                                }
                            }
                        }
                    }
                }).collect(Collectors.toList());

        int count=0;

        // Walks layers from the top down to layer 0. A slot is occupied
        // when it holds more than 200 points. The loop stops at the highest layer with an occupied
        // slot and returns the slots below that layer plus the occupied ones in it. With 4 slots
        // per layer and 3 occupied in layer 2, that is 2 × 4 + 3 = 11. With no occupied slot or no
        // layer, the result is 0.
        for(int i=boxPositionConfs.size()-1;i>=0;i--)
        {
            count=i*boxPositionConfs.get(i).getPosition().size();
            for (int j = 0; j < boxPositionConfs.get(i).getPosition().size(); j++) {
                int position=j+1+i*boxPositionConfs.get(i).getPosition().size();

                if(map.getOrDefault(position,0)>200)
                {
                    count++;
                }
            }
            if(count>i*boxPositionConfs.get(i).getPosition().size())
            {
                break;
            }
        }
        return count;
    }

    /**
     * Throws if the file cannot be read or mapped.
     */
    public List<BoxPositionConf> getBoxPositionConf(String path)
    {
        ObjectMapper objectMapper=new ObjectMapper();

        try {
            // Expects a JSON array, and each element is mapped to one BoxPositionConf.
            return objectMapper.readValue(new File(path),objectMapper.getTypeFactory().constructCollectionType(List.class,BoxPositionConf.class));
        } catch (JsonMappingException e) {
            throw new RuntimeException(e);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


}
