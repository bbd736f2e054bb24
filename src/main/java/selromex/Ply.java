package selromex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * A PLY file: its header in plyHeader, its elements in plyData. Made from a file, the header is
 * parsed at once and the data waits for read; made for a FileType, it is filled in code and
 * written.
 */
public class Ply {
    public Header plyHeader;
    public Data plyData = new Data();

    // The whole file is marked, so reset() goes back to its first byte.
    DataInputStream stream;
    Scanner stringScanner;
    // bytes of the header read so far
    private int bytesRead = 0;

    DataOutputStream binBuffWriter;
    BufferedWriter asciiBuffWriter;

    /**
     * Opens the file and parses its header; an IOException tells what is wrong with it.
     */
    public Ply(String filename) throws IOException {
        File file = new File(filename);
        stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        stream.mark((int) file.length() + 1);
        try {
            parseHeader(filename);
        } catch (IOException e) {
            stream.close();
            throw e;
        }
        stringScanner = new Scanner(stream, StandardCharsets.US_ASCII);
    }

    public Ply(FileType fileType) {
        plyHeader = new Header(fileType);
    }

    private void parseHeader(String filename) throws IOException {
        if (!"ply".equals(readHeaderLine())) {
            throw new IOException(filename + " is not a PLY file");
        }
        Element element = null;
        String line;
        while (!(line = readHeaderLine()).equals("end_header")) {
            String[] tokens = line.split("\\s+");
            switch (tokens[0]) {
                case "format":
                    FileType fileType = FileType.fromString(line.substring(6).trim());
                    if (fileType == null) {
                        throw new IOException("Unknown format in line: " + line);
                    }
                    plyHeader = new Header(fileType);
                    break;
                case "element":
                    element = new Element(line);
                    plyData.addElement(element);
                    break;
                case "property":
                    element.addProperty(tokens[1].equals("list") ? new ListProperty(line) : new Property(line));
                    break;
                default:
                    // comment and obj_info lines tell nothing that is read
                    break;
            }
        }
        if (plyHeader == null) {
            throw new IOException(filename + " has no format line");
        }
        plyHeader.dataOffset = bytesRead;
    }

    /**
     * Reads one header line byte by byte, so that bytesRead stays the exact position in the file.
     */
    private String readHeaderLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = stream.read()) != '\n') {
            if (b == -1) {
                throw new IOException("The header ends before end_header");
            }
            bytesRead++;
            line.write(b);
        }
        bytesRead++;
        return line.toString(StandardCharsets.US_ASCII).trim();
    }

    /**
     * Reads the data of the selected elements, null for all; the others are skipped and dropped
     * from plyData. The file is closed afterwards.
     */
    public void read(ArrayList<String> selectedElements) throws IOException {
        ElementReader reader;
        if (plyHeader.fileType == FileType.ASCII_1) {
            reader = new ASCIIElementReader(this);
        } else {
            reader = new BinaryElementReader(this);
        }
        try {
            reader.read(selectedElements);
        } finally {
            stream.close();
        }
    }

    /**
     * Writes the header and every element, then closes the file.
     */
    public void write(String filename) throws IOException {
        binBuffWriter = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
        asciiBuffWriter = new BufferedWriter(new OutputStreamWriter(binBuffWriter, StandardCharsets.US_ASCII));
        try {
            // Element.write writes binary data big endian, so the header must say so.
            if (plyHeader.fileType == FileType.BINARY_LITTLE_ENDIAN_1) {
                plyHeader.fileType = FileType.BINARY_BIG_ENDIAN_1;
            }
            asciiBuffWriter.write("ply\nformat " + plyHeader.fileType + "\n");
            for (Element e : plyData.elements) {
                asciiBuffWriter.write("element " + e.name + " " + e.size + "\n");
                for (Property p : e.properties) {
                    asciiBuffWriter.write(p + "\n");
                }
            }
            asciiBuffWriter.write("end_header\n");
            asciiBuffWriter.flush();
            for (Element e : plyData.elements) {
                e.write(this);
            }
            asciiBuffWriter.flush();
        } finally {
            binBuffWriter.close();
        }
    }
}
