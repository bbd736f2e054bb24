package selromex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ASCIIElementReader extends ElementReader {
  ASCIIElementReader(Ply ply) {
    super(ply);
  }

  @Override
  public void skipToData(int dataOffset) {
    try {
      ply.stream.reset();
      ply.stream.skipBytes(dataOffset);
    } catch (IOException ex) {
      Logger.getLogger(ASCIIElementReader.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  @Override
  public double readProperty(DType dtype) throws IOException {
    double val;
    // Tokens are read by the scanner regardless of dtype, so every ASCII value is parsed as a
    // double.
    String token = ply.stringScanner.next();

    // If scientific notation
    if (token.contains("e") || token.contains("E")) {
      // Mantissa and exponent are parsed separately and recombined: "1.5e3" gives 1.5 * 10^3 =
      // 1500.0.
      String[] tokens = token.split("[eE]");
      double base = Double.valueOf(tokens[0]);
      double power = Double.valueOf(tokens[1]);

      val = base * Math.pow(10, power);
    } else {
      val = Double.valueOf(token);
    }

    return val;
  }

  @Override
  public ArrayList readListProperty(DType indexDType, DType dtype) throws IOException {
    int numItems = (int) readProperty(indexDType);
    ArrayList data = new ArrayList();

    for (int i = 0; i < numItems; i++) {
      double val = readProperty(dtype);
      data.add(Double.valueOf(val));
    }
    return data;
  }

  @Override
  public void skipElement(String elementName) {
    Element e = ply.plyData.getElement(elementName);
    int skipLength = e.sizeLines();
    System.out.println("Skipping " + skipLength + " lines.");
    // After an element that was read, the scanner stands after the last token of its last line:
    // the rest of that line is taken first, so that each nextLine() below takes a whole row.
    ply.stringScanner.skip("[ \\t]*(\\r?\\n)?");
    for (int i = 0; i < skipLength; i++) {
      // Each row of an ASCII element is one line, so skipping size lines moves past the whole
      // element.
      ply.stringScanner.nextLine();
    }
  }
}
