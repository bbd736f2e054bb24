/*
 * Holds a PLY file's elements in the order they are added and finds them by name.
 */
package selromex;

import java.util.ArrayList;
import java.util.List;

public class Data
{
    List<Element> elements = new ArrayList<Element>();
    
    Data ()
    {
        
    }

    /**
     * Searches the list in order; the first element with that name is returned, and null means
     * none matched.
     */
    public Element getElement(String name) {
        Element requestedElement = null;
        for(Element e : elements)
        {
            if(e.name.equals(name))
            {
                requestedElement = e;
                break;
            }
        }
        
        return requestedElement;
    }
    
    public void addElement(Element element) {
        elements.add(element);
    }

    public void addElement(String name)
    {
        elements.add(new Element(name, 0, new ArrayList<Property>()));
    }
}
