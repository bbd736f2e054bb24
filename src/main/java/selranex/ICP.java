package selranex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

/*
 * Iterative Closest Point alignment of a moving point cloud, searched through its Tree, onto
 * target points. Each iteration pairs every target point with a point of the moving cloud,
 * then moves the cloud and its tree by the similarity transform (rotation, scale, translation)
 * that best maps the pairs onto the target, until that transform no longer moves the cloud.
 */
public class ICP
{
    private static final int MAX_ITERATIONS = 100;     //Give up after so many
    private static final double TOLERANCE = 1e-9;      //Root mean square move of the cloud that still counts
    private static final double REJECTION = 2.5;       //Pairs farther apart than this times the median are left out of the fit

    public double[][] correspondences;      //For each target point, its final corresponding point
    public double rmsDistance;              //Root mean square distance of those pairs
    private double[] distances;             //Distance of each pair

    /**
     * Aligns the moving cloud onto the target, moving both the cloud and its tree.
     *
     * @param moving Points3D that is moved
     * @param tree the Tree grown over moving
     * @param target points to align onto
     */
    public ICP(Points3D moving, Tree tree, double[][] target)
    {
        correspond(moving, tree, target);
        for(int i = 0; i < MAX_ITERATIONS && fit(moving, tree, target) > TOLERANCE; i++)
            correspond(moving, tree, target);
    }

    /**
     * Euclidean distance between two points
     */
    public static double distance(double[] a, double[] b)
    {
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        double dz = a[2] - b[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Centres the cloud on the origin and scales it to unit size, the root mean square distance
     * of its points from the centroid; its tree, when given, moves with it.
     */
    public static void normalize(Points3D p3d, Tree tree)
    {
        double size = 0.0;
        for(double[] p : p3d.data)
            size += Math.pow(distance(p, p3d.centroid), 2);
        double s = 1.0 / Math.sqrt(size / p3d.numPoints);
        double[] t = {-s * p3d.centroid[0], -s * p3d.centroid[1], -s * p3d.centroid[2]};
        transform(p3d, tree, Matrix.identity(3, 3), s, t);
    }

    /*
     * Pairs each target point with the nearest point of the leaf that the tree traces it to.
     */
    private void correspond(Points3D moving, Tree tree, double[][] target)
    {
        correspondences = new double[target.length][];
        distances = new double[target.length];
        double sum = 0.0;
        for(int i = 0; i < target.length; i++)
        {
            Leaf leaf = tree.trace(target[i]);
            for(int j = 0; j < leaf.numPoints; j++)
                correspondences[i] = closer(target[i], correspondences[i], leaf.getData(j));
            if(correspondences[i] == null)          //An empty leaf: search the whole cloud instead
            {
                for(double[] p : moving.data)
                    correspondences[i] = closer(target[i], correspondences[i], p);
            }
            distances[i] = distance(target[i], correspondences[i]);
            sum += distances[i] * distances[i];
        }
        rmsDistance = Math.sqrt(sum / target.length);
    }

    private static double[] closer(double[] point, double[] best, double[] candidate)
    {
        if(best == null || distance(point, candidate) < distance(point, best))
            return candidate.clone();       //A copy, as the cloud moves on
        return best;
    }

    /*
     * Procrustes fit of the corresponding points onto the target: the rotation from the SVD of
     * their covariance, with the sign of the last axis turned where it would reflect. Trace is
     * greedy, so a target point near a split can land in a leaf without its true partner: pairs
     * farther apart than REJECTION times the median distance are left out of the fit.
     *
     * @return how far the cloud moved, as a root mean square
     */
    private double fit(Points3D moving, Tree tree, double[][] target)
    {
        double[] sorted = distances.clone();
        Arrays.sort(sorted);
        List<double[]> fromList = new ArrayList<double[]>();
        List<double[]> toList = new ArrayList<double[]>();
        for(int i = 0; i < target.length; i++)
        {
            if(distances[i] <= REJECTION * sorted[sorted.length / 2])
            {
                fromList.add(correspondences[i]);
                toList.add(target[i]);
            }
        }
        double[][] from = fromList.toArray(new double[0][]);
        double[][] to = toList.toArray(new double[0][]);

        Matrix x = centred(from);
        Matrix y = centred(to);
        SingularValueDecomposition svd = y.transpose().times(x).svd();
        Matrix u = svd.getU();
        Matrix v = svd.getV();
        Matrix d = Matrix.identity(3, 3);
        if(u.det() * v.det() < 0)
            d.set(2, 2, -1.0);
        Matrix r = u.times(d).times(v.transpose());
        double s = svd.getS().times(d).trace() / (x.normF() * x.normF());

        double[] meanFrom = r.times(new Matrix(mean(from), 3)).getColumnPackedCopy();
        double[] meanTo = mean(to);
        double[] t = new double[3];
        for(int c = 0; c < 3; c++)
            t[c] = meanTo[c] - s * meanFrom[c];
        return transform(moving, tree, r, s, t);
    }

    private static double[] mean(double[][] points)
    {
        double[] m = new double[3];
        for(double[] p : points)
        {
            for(int c = 0; c < 3; c++)
                m[c] += p[c] / points.length;
        }
        return m;
    }

    private static Matrix centred(double[][] points)
    {
        double[] m = mean(points);
        Matrix centred = new Matrix(points.length, 3);
        for(int i = 0; i < points.length; i++)
        {
            for(int c = 0; c < 3; c++)
                centred.set(i, c, points[i][c] - m[c]);
        }
        return centred;
    }

    /*
     * Maps every point p of the cloud, and its centroid, to s * r * p + t, and the tree's
     * centroids alike: r as Euler angles about x, then y, then z, the order of Tree.rotate.
     *
     * @return how far the points moved, as a root mean square
     */
    private static double transform(Points3D p3d, Tree tree, Matrix r, double s, double[] t)
    {
        double moved = 0.0;
        for(double[] p : p3d.data)
            moved += move(p, r, s, t);
        move(p3d.centroid, r, s, t);

        if(tree != null)
        {
            // r = Rz * Ry * Rx, so r[2][0] = -sin(y), r[2][1] = cos(y)sin(x), r[1][0] = sin(z)cos(y)
            double rX = Math.atan2(r.get(2, 1), r.get(2, 2));
            double rY = Math.asin(Math.max(-1.0, Math.min(1.0, -r.get(2, 0))));
            double rZ = Math.atan2(r.get(1, 0), r.get(0, 0));
            tree.rotate(rX, rY, rZ);
            tree.scale(s);
            tree.translate(t[0], t[1], t[2]);
        }
        return Math.sqrt(moved / p3d.numPoints);
    }

    /*
     * Moves one point and returns the square of how far it went.
     */
    private static double move(double[] p, Matrix r, double s, double[] t)
    {
        double[] rp = r.times(new Matrix(p, 3)).getColumnPackedCopy();
        double moved = 0.0;
        for(int c = 0; c < 3; c++)
        {
            moved += Math.pow(s * rp[c] + t[c] - p[c], 2);
            p[c] = s * rp[c] + t[c];
        }
        return moved;
    }
}
