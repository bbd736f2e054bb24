package selromex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A property holding a list per row. Counts are read and written as uchar, whatever type the
 * header gives them.
 */
public class ListProperty extends Property {
    // one list of values per row
    public ArrayList<ArrayList> data = new ArrayList<ArrayList>();

    /**
     * Parses a header line such as "property list uchar int vertex_indices" into dtype INT, the
     * type of the items, and name "vertex_indices".
     */
    public ListProperty(String propertyLine) throws IOException {
        super(propertyLine.trim().replaceFirst("\\s+list\\s+\\S+", ""));
        parseType(propertyLine.trim().split("\\s+")[2], propertyLine);
    }

    @Override
    public String toString() {
        return "property list uchar " + dtype + " " + name;
    }

    @Override
    public void writeBinProperty(int row, DataOutputStream binBuffWriter) throws IOException {
        ArrayList items = data.get(row);
        writeBinValue(items.size(), DType.UCHAR, binBuffWriter);
        for (Object item : items) {
            writeBinValue((Double) item, dtype, binBuffWriter);
        }
    }

    @Override
    public void writeASCIIProperty(int row, Writer asciiBuffWriter) throws IOException {
        ArrayList items = data.get(row);
        writeASCIIValue(items.size(), DType.UCHAR, asciiBuffWriter);
        for (Object item : items) {
            writeASCIIValue((Double) item, dtype, asciiBuffWriter);
        }
    }
}
