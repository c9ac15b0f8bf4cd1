package agi.foundation.communications.signalpropagation.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Loads the gzip'd ITU-R grids bundled with this package.
 */
final class TableResource {
    private TableResource() {
    }

    /**
     * Reads a table: one row per line, numbers separated by spaces.
     * @param resourceName The file name of the resource, beside this class.
     * @param rows The expected number of rows.
     * @param columns The expected number of columns.
     * @return The table, indexed [row][column].
     */
    static double[][] load(String resourceName, int rows, int columns) {
        List<double[]> table = new ArrayList<double[]>(rows);
        try (InputStream stream = TableResource.class.getResourceAsStream(resourceName)) {
            if (stream == null) {
                throw new IllegalStateException("Missing data resource " + resourceName + ".");
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new GZIPInputStream(stream), StandardCharsets.US_ASCII));
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                double[] values = new double[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    values[i] = Double.parseDouble(fields[i]);
                }
                if (values.length != columns) {
                    table.clear();
                    break;
                }
                table.add(values);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read data resource " + resourceName + ".", e);
        }
        if (table.size() != rows) {
            throw new IllegalStateException("Data resource " + resourceName + " is not a " + rows + " x " + columns + " table.");
        }
        return table.toArray(new double[rows][]);
    }
}
