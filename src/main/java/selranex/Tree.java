package selranex;

import java.util.Random;

/*
 * This class constructs a Binary Space Partitioning tree of a point cloud.
 * It allows us to quickly search through the point clouds, and to rotate,
 * translate, and scale quickly instead of copying over the whole point cloud.
 */
public class Tree
{
    private Random rand = new Random();     //For doing all the associations
    private int leafSize;                   //How many points are in each leaf
    private int numLeaves;                  //The total number of leaves
    private Leaf trunk;                     //The trunk! Its all the branches supporting this tree
    private Points3D p3d;                   //all the points!
    private int[][] leafColors;             //Generate and keep the colors
    private int colorNum = 0;               //For saving colors one at a time for fun visualizing
    private boolean color = false;          //Can turn off or on if we want to visualize the leaves

    /**
     * Constuctor (Super) to grow a Binary Space Partitioning Tree
     *
     * @param pointsPerLeaf int number of points per leaf for maximum size, steers depth
     * @param p Points3D object with point cloud stored in
     */
    public Tree(int pointsPerLeaf, Points3D p)      //Constructor (Super) to grow a Binary Space Partitioning Tree
    {
        p3d = p;
        leafSize = pointsPerLeaf;                   //How big does the user want the leafs
        numLeaves = 0;                              //Starting out with no leaves
        // One RGBA row per point, indexed by the point's position in p3d, so colours are not
        // stored per leaf.
        leafColors = new int[p3d.numPoints][4];     //For doing colors leaf by leaf.

        trunk = new Leaf(p3d);                      //Get started, make a trunk.
        trunk.depth = 0;                            //For tracking how deep the partition tree gets
        trunk.initData(p3d.numPoints);
        trunk.centroid = p3d.centroid.clone();      //The trunk's centroid is the centroid of the whole set.

        // dataReference holds indices into p3d, not copies of points, so children carry subsets of
        // these indices and the cloud itself is never duplicated.
        for (int i = 0; i < p3d.numPoints; i++)     //This puts all the points in the trunk, obviously.
        {
            trunk.dataReference[i] = i;             //prefetch the indices
        }

        long time = System.nanoTime();              //keeping track of time of start.
        rPartition(trunk);
        time = System.nanoTime() - time;            //How much time has elapsed so we can tell the user
        // Nanoseconds to milliseconds: 2,500,000 ns prints 2.500000 ms.
        System.out.printf("Tree generation time: %f ms%n",time / 1000000.0);
    }

    /**
     * Private function to recursively and randomly create trees, separating into smaller and
     *  smaller leaves.
     *
     *  @param parentLeaf 3D tree Leaf which is split if it is larger than minimum
     */
    private void rPartition(Leaf parentLeaf)        //Private function to build a subdividing tree
    {
        // A leaf splits only while it holds more than leafSize points: with leafSize 10, a leaf of
        // 10 stays and a leaf of 11 is bisected.
        if(parentLeaf.numPoints > leafSize)         //The more leafs the merrier
        {
            Leaf childLeaf1 = new Leaf(parentLeaf.p3d); //Shouldn't have anything inside...
            Leaf childLeaf2 = new Leaf(parentLeaf.p3d);

            // bisect returns true only when every point in the leaf has the same coordinates, so
            // no split can separate them.
            boolean identical = bisect(parentLeaf, childLeaf1, childLeaf2);
            if(!identical)
            {
                parentLeaf.isParent = true;         //This leaf will now be known as a parent.
                parentLeaf.child1 = childLeaf1;     //Give him some kids.
                parentLeaf.child2 = childLeaf2;
                // Data is dropped only after the children hold their own index lists; from here on
                // the parent is reached only through its children.
                parentLeaf.deleteData();            //Need to free up some memory

                if(color)                           //Set to false while running normal
                    colorLeaf(childLeaf1, childLeaf2);

                rPartition(parentLeaf.child1);      //recursive leafiness
                rPartition(parentLeaf.child2);
            }
            else
            {
                // When all points coincide, the leaf keeps its data and stays a leaf marked
                // isIdentical, because further splitting could never separate them.
                childLeaf1 = null;
                childLeaf2 = null;
                parentLeaf.isIdentical = true;
                parentLeaf.isParent = false;
            }
        }
        else
        {
            numLeaves++;
        }
    }

    /*
        * The bisect function takes in a parent leaf and splits it into two child leaves using randomly
        *  initialized centroids and the closest point algorithm
    */
    private boolean bisect(Leaf currentLeaf, Leaf child1, Leaf child2)
    {
        // Two-means split of currentLeaf into child1 and child2. When it returns true, the
        // children get centroids but no data.
        double[] tempPointValues = new double[3];
        boolean identicalCheck = false;                         //Need to make sure these are unique

        //Initialize child centroids to a bunch of random points in parent leaf
        int randomCentroid = (int)(rand.nextDouble() * (currentLeaf.numPoints));
        // nextDouble() is in [0,1), so the index lies in 0..numPoints-1; with 7 points, 0.99 gives
        // index 6. The clone lets later averaging change the centroid without touching the array
        // getData returned.
        child1.centroid = (currentLeaf.getData(randomCentroid)).clone();

        child1.depth = currentLeaf.depth + 1;                   //Next child is one deeper

        randomCentroid = (int)(rand.nextDouble() * (currentLeaf.numPoints));
        child2.centroid = (currentLeaf.getData(randomCentroid)).clone();

        child2.depth = currentLeaf.depth + 1;                   //Next child is one deeper

        // Redraws are capped at numPoints. Past that cap, a linear scan looks for any point that
        // differs from child1's seed.
        int whileBreaker = 0;                                   //To manage the number of while rotations
        while((child1.centroid[0] == child2.centroid[0]) &&
                (child1.centroid[1] == child2.centroid[1]) &&
                (child1.centroid[2] == child2.centroid[2]))
        {
            randomCentroid = (int)(rand.nextDouble() * (currentLeaf.numPoints));
            child2.centroid = (currentLeaf.getData(randomCentroid)).clone();
            whileBreaker++;                                     //Iterate
            if(whileBreaker > currentLeaf.numPoints)            //Don't go waaayy too crazy
            {
                for(int i = 0; i < currentLeaf.numPoints; i++)
                {
                    tempPointValues = currentLeaf.getData(i);
                    if(((child1.centroid[0] != tempPointValues[0]) ||      //If points are not the same in x
                            (child1.centroid[1] != tempPointValues[1]) ||  //or appear to be in the same in y or z,
                            (child1.centroid[2] != tempPointValues[2])))    // but are different in a third dimension

                    {
                        child2.centroid[0] = tempPointValues[0];           //then we have two unique points!
                        child2.centroid[1] = tempPointValues[1];
                        child2.centroid[2] = tempPointValues[2];
                        // Setting i to the bound ends the scan at the first differing point.
                        i = currentLeaf.numPoints;                  //There is probably a better way to do this, don't judge!
                    }
                }
                if(((child1.centroid[0] == child2.centroid[0]) &&
                        (child1.centroid[1] == child2.centroid[1]) &&
                        (child1.centroid[2] == child2.centroid[2])))
                {
                    identicalCheck = true;              //tells recursive tree not to keep exploring
                    // Different x values end the while loop. These centroids are not used, because
                    // identicalCheck skips the clustering below.
                    child1.centroid[0] = 0.0;
                    child2.centroid[0] = 1.0;
                }
            }
        }

        if(!identicalCheck)                             //Continue with the good stuff below
        {
            double[] child1temp = new double[3];
            double[] child2temp = new double[3];
            int c1Count, c2Count;                       //Counting used to explain many things.
            double dist1, dist2;                        //distance values to centroids 1 and 2
            int[] associations = new int[currentLeaf.numPoints];    //Which child does this point like?

            // Fixed five rounds of assignment and mean update, with no convergence test.
            for (int i = 0; i < 5; i++)                 //Only need to search so many times before giving up
            {
                child1temp[0] = 0.0;
                child1temp[1] = 0.0;
                child1temp[2] = 0.0;
                child2temp[0] = 0.0;
                child2temp[1] = 0.0;
                child2temp[2] = 0.0;
                c1Count = 0;
                c2Count = 0;

                for (int j = 0; j < currentLeaf.numPoints; j++) //compare the distances between centroids to current point
                {
                    dist1 = ICP.distance(child1.centroid, currentLeaf.getData(j));
                    dist2 = ICP.distance(child2.centroid, currentLeaf.getData(j));
                    // Strict < sends ties to child 2. trace uses the same rule, so a point
                    // equidistant from both centroids descends to child2.
                    if (dist1 < dist2) //point data index (in other point cloud) associated with return pair
                    {
                        associations[j] = 1;    //belongs to child 1
                        c1Count++;
                        child1temp[0] += currentLeaf.getData(j)[0]; //build up mean vector to replace centroid
                        child1temp[1] += currentLeaf.getData(j)[1];
                        child1temp[2] += currentLeaf.getData(j)[2];
                    }
                    else
                    {
                        associations[j] = 2;    //belongs to child 2
                        c2Count++;
                        child2temp[0] += currentLeaf.getData(j)[0]; //build up mean vector to replace centroid
                        child2temp[1] += currentLeaf.getData(j)[1];
                        child2temp[2] += currentLeaf.getData(j)[2];
                    }
                }

                //Find the new and improved centroids
                child1.centroid[0] = child1temp[0] / c1Count;
                child1.centroid[1] = child1temp[1] / c1Count;
                child1.centroid[2] = child1temp[2] / c1Count;

                child2.centroid[0] = child2temp[0] / c2Count;
                child2.centroid[1] = child2temp[1] / c2Count;
                child2.centroid[2] = child2temp[2] / c2Count;
            }

            // Reassign once more against the final centroids, so each child's points match the
            // centroid that trace later compares.
            c1Count = 0;
            c2Count = 0;

            //For out of loop uniformity sake, do one more association
            for (int i = 0; i < currentLeaf.numPoints; i++) //compare the distances between centroids to current point
            {
                if (ICP.distance(child1.centroid, currentLeaf.getData(i)) < ICP.distance(child2.centroid, currentLeaf.getData(i))) //point data index (in other point cloud) associated with return pair
                {
                    associations[i] = 1;    //belongs to child 1
                    c1Count++;
                }
                else
                {
                    associations[i] = 2;    //belongs to child 2
                    c2Count++;
                }
            }

            // Counts are known from the pass above, so each child's index array is allocated
            // exactly once at its final size.
            child1.initData(c1Count);
            child2.initData(c2Count);

            c1Count = 0;
            c2Count = 0;

            //Parent now knows total associated points compared to each centroid
            for(int i = 0; i < currentLeaf.numPoints; i++)
            {
                // Copying in parent order keeps each child's indices in the same relative order as
                // in the parent.
                if(associations[i] == 1)
                {
                    child1.dataReference[c1Count] = currentLeaf.dataReference[i];
                    c1Count++;
                }
                else
                {
                    child2.dataReference[c2Count] = currentLeaf.dataReference[i];
                    c2Count++;
                }
            }
        }

        return identicalCheck;
    }

    void colorLeaf(Leaf leaf1, Leaf leaf2)          //Something cute to see if the BKM works
    {
        // Colour channels are drawn from 0..199, and alpha is always 255.
        int maxColorVal = 200;
        int alphaVal = 255;
        int[] currentColor = new int[3];

        currentColor[0] = (int)(rand.nextDouble() * maxColorVal);
        currentColor[1] = (int)(rand.nextDouble() * maxColorVal);
        currentColor[2] = (int)(rand.nextDouble() * maxColorVal);

        for(int i = 0; i < leaf1.numPoints; i++)
        {
            int currentPoint = leaf1.dataReference[i];
            leafColors[currentPoint][0] = currentColor[0];
            leafColors[currentPoint][1] = currentColor[1];
            leafColors[currentPoint][2] = currentColor[2];
            leafColors[currentPoint][3] = alphaVal;
        }

        // leaf2 gets its own colour only on the first call. On later calls its points keep the
        // colour already stored for them.
        if(colorNum == 0)
        {
            currentColor[0] = (int)(rand.nextDouble() * maxColorVal);
            currentColor[1] = (int)(rand.nextDouble() * maxColorVal);
            currentColor[2] = (int)(rand.nextDouble() * maxColorVal);

            for(int i = 0; i < leaf2.numPoints; i++)
            {
                int currentPoint = leaf2.dataReference[i];
                leafColors[currentPoint][0] = currentColor[0];
                leafColors[currentPoint][1] = currentColor[1];
                leafColors[currentPoint][2] = currentColor[2];
                leafColors[currentPoint][3] = alphaVal;
            }
        }

        p3d.colorFill(leafColors);              //Paint the leaves with their random colors

        // Snapshots are written only while the children are shallower than depth 8, but colorNum
        // advances on every call, so file numbers can have gaps.
        if(leaf1.depth < 8)                     //just until it looks cool
        {
            p3d.save(String.format("data/BSPBKM/%d.ply", colorNum)); //in a simple folder
        }
        colorNum++;                             //For saving sake
    }

    /**
     * Only centroids move; the point data in p3d is untouched. That is enough for trace, which
     * compares centroids alone. Angles are in radians.
     */
    void rotate(double rX, double rY, double rZ)
    {
        rRotate(rX, rY, rZ, trunk);
    }

    private void rRotate(double rX, double rY, double rZ, Leaf leaf)
    {
        double cosX = Math.cos(rX);                 //Doing some of the heavy lifting for you
        double cosY = Math.cos(rY);
        double cosZ = Math.cos(rZ);

        double sinX = Math.sin(rX);
        double sinY = Math.sin(rY);
        double sinZ = Math.sin(rZ);

        // Each axis step reads from a copy, so a coordinate overwritten first in that step is not
        // reused in the same step.
        double[] tempVector = leaf.centroid.clone();

        leaf.centroid[1] = (cosX * tempVector[1]) - (sinX * tempVector[2]); //rotate about x, then y, then z
        leaf.centroid[2] = (sinX * tempVector[1]) + (cosX * tempVector[2]);

        tempVector = leaf.centroid.clone();

        leaf.centroid[0] = (cosY * tempVector[0]) + (sinY * tempVector[2]);
        leaf.centroid[2] = (-1.0 * sinY * tempVector[0]) + (cosY * tempVector[2]);

        tempVector = leaf.centroid.clone();

        leaf.centroid[0] = (cosZ * tempVector[0]) - (sinZ * tempVector[1]);
        leaf.centroid[1] = (sinZ * tempVector[0]) + (cosZ * tempVector[1]);

        if(leaf.isParent)
        {
            rRotate(rX, rY, rZ, leaf.child1);
            rRotate(rX, rY, rZ, leaf.child2);
        }
    }

    /**
     * Adds the offset to every centroid in the tree; points in p3d are not moved.
     */
    void translate(double x, double y, double z)
    {
        rTranslate(x, y, z, trunk);
    }

    private void rTranslate(double x, double y, double z, Leaf leaf)
    {
        leaf.centroid[0] = leaf.centroid[0] + x;
        leaf.centroid[1] = leaf.centroid[1] + y;
        leaf.centroid[2] = leaf.centroid[2] + z;

        if(leaf.isParent)
        {
            rTranslate(x, y, z, leaf.child1);
            rTranslate(x, y, z, leaf.child2);
        }
    }

    /**
     * Scales about the origin, not the cloud centroid: a centroid at (2,0,0) with s = 0.5 moves to
     * (1,0,0).
     */
    void scale(double s)
    {
        rScale(s, trunk);
    }

    private void rScale(double s, Leaf leaf)
    {
        leaf.centroid[0] = leaf.centroid[0] * s;
        leaf.centroid[1] = leaf.centroid[1] * s;
        leaf.centroid[2] = leaf.centroid[2] * s;

        if(leaf.isParent)
        {
            rScale(s, leaf.child1);
            rScale(s, leaf.child2);
        }
    }

    /*
        * This is the function to traverse the Partitioning tree and find the
        *  leaf (and associated centroid) which is closest to a given point.
        * It takes in the point to find, and outputs a leaf in the same box with
        *  short traversal
    */
    public Leaf trace(double[] point)
    {
        // Greedy descent compares only the two child centroids at each level. The result is the
        // leaf on the same side of every split, not necessarily the leaf holding the nearest
        // point.
        Leaf currentLeaf = trunk;
        double dist1, dist2;
        while(currentLeaf.isParent)             //Stop at leaves
        {
            dist1 = ICP.distance(currentLeaf.child1.centroid, point);   //Which direction?
            dist2 = ICP.distance(currentLeaf.child2.centroid, point);

            // Ties go to child2, matching bisect.
            if(dist1 < dist2)
            {
                currentLeaf = currentLeaf.child1;
            }
            else
            {
                currentLeaf = currentLeaf.child2;
            }
        }

        return currentLeaf;
    }
}
