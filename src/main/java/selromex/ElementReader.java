package selromex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ElementReader
{
    Ply ply;
    ArrayList<String> selectedElements = null;

    ElementReader(Ply ply) {
        this.ply = ply;
    }

    /**
     * Reads element data in header order, since the data section is sequential. A null list reads
     * every element; unselected elements are skipped and then removed from plyData.
     */
    public void read(ArrayList<String> selectedElements) throws IOException
    {
        // Positions the stream at the first data byte before any element is read.
        skipToData(ply.plyHeader.dataOffset);
        if (selectedElements == null)
        {
            selectedElements = new ArrayList<String>();
            for (Element e : ply.plyData.elements)
            {
                selectedElements.add(e.name);
            }
        }

        List<Element> deadElements = new ArrayList<>();
        for (Element e : ply.plyData.elements)
        {
            if (selectedElements.contains(e.name)) //only read in elements for list
            {
                // One pass per row. Within a row, properties are read in header order because they
                // are interleaved in the file.
                for (int row = 0; row < e.size; row++) //number of lines
                {
                    for (Property p : e.properties) //iterate through properties
                    {
                        if (p.getClass().equals(ListProperty.class))
                        {
                            ListProperty lp = (ListProperty) p;
                            // List counts are read with the type the header gives them.
                            lp.data.add(readListProperty(lp.indexDType, p.dtype));
                        }
                        else
                        {
                            double val = readProperty(p.dtype);        //moves to next index every time it reads property
                            p.data.add(val);
                        }
                    }
                }

            }
            else //skip element and delete
            {
                skipElement(e.name);
                // Removal waits until after the loop, because removing from elements while
                // iterating it would throw ConcurrentModificationException.
                deadElements.add(e);             //Mark element for death
            }
        }

        for(Element el : deadElements)   //bring forward reaper
            ply.plyData.elements.remove(el);     //Kill
    }

    public abstract void skipToData(int dataOffset);

    public abstract void skipElement(String elementName) throws IOException;

    public abstract double readProperty(DType dtype) throws IOException;

    public abstract ArrayList readListProperty(DType indexDType, DType dtype) throws IOException;
}
