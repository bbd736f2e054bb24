package selromex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A property holding a list per row. Counts are read and written with the type the header
 * gives them.
 */
public class ListProperty extends Property {
    // one list of values per row
    public ArrayList<ArrayList> data = new ArrayList<ArrayList>();
    // type of the count that starts each row
    public DType indexDType;

    /**
     * Parses a header line such as "property list uchar int vertex_indices" into indexDType UCHAR,
     * dtype INT, the type of the items, and name "vertex_indices".
     */
    public ListProperty(String propertyLine) throws IOException {
        super(propertyLine.trim().replaceFirst("\\s+list\\s+\\S+", ""));
        indexDType = parseType(propertyLine.trim().split("\\s+")[2], propertyLine);
    }

    @Override
    public String toString() {
        return "property list " + indexDType + " " + dtype + " " + name;
    }

    @Override
    public void writeBinProperty(int row, DataOutputStream binBuffWriter) throws IOException {
        ArrayList items = data.get(row);
        writeBinValue(items.size(), indexDType, binBuffWriter);
        for (Object item : items) {
            writeBinValue((Double) item, dtype, binBuffWriter);
        }
    }

    @Override
    public void writeASCIIProperty(int row, Writer asciiBuffWriter) throws IOException {
        ArrayList items = data.get(row);
        writeASCIIValue(items.size(), indexDType, asciiBuffWriter);
        for (Object item : items) {
            writeASCIIValue((Double) item, dtype, asciiBuffWriter);
        }
    }
}
