/*
 * A tree node over a shared Points3D set that stores point indices, not coordinates, so getData
 * looks up each slot through dataReference into p3d.data.
 */
package selranex;

public class Leaf {

	public int numPoints;
	int depth;
	// indices into p3d.data for the points held by this leaf
	int dataReference[];
	double centroid[];
	Points3D p3d;
	boolean isParent;
	boolean isIdentical;
	Leaf child1;
	Leaf child2;
	
	
	public Leaf(Points3D p){
		
		p3d = p;
		isParent = false;
		isIdentical = false;
		centroid = new double[3];
	}
	
	/**
	 * Must run before getData or getIndex, and new slots hold 0, so each reads point 0 until set.
	 */
	void initData(int numberOfPoints){
		
		numPoints = numberOfPoints;
		dataReference = new int[numPoints];
		
	}
	
	void deleteData(){
		
		dataReference = null;
		
	}
	
	public double[] getData(int dataSlot){
		
		return p3d.data[dataReference[dataSlot]];
		
	}
	
	public int getIndex(int dataSlot){
		return dataReference[dataSlot];
		
	}
	
}
