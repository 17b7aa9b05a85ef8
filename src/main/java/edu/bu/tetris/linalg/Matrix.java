/*
 * Stores a dense matrix as a fixed-shape double[][]; every operation that yields a matrix builds a
 * new one, while set and loadStringData write in place. Factories start from zeros and fill
 * entries through the private map. add, subtract and multiply all go through broadcast, which
 * reads its operands via at so that a dimension of size 1 repeats. toStringData and loadStringData
 * form a one-line text round trip of shape and entries.
 */
package edu.bu.tetris.linalg;

import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * A dense matrix of doubles, with numpy-like names.
 */
public class Matrix
{

    public static class Shape
    {

        private final int numRows;
        private final int numCols;

        public Shape(int numRows, int numCols)
        {
            this.numRows = numRows;
            this.numCols = numCols;
        }

        public final int getNumRows()
        {
            return this.numRows;
        }

        public final int getNumCols()
        {
            return this.numCols;
        }

        @Override
        public String toString()
        {
            return "(" + this.getNumRows() + ", " + this.getNumCols() + ")";
        }

    }

    /**
     * Shared and unseeded, so randn draws differ between runs.
     */
    private static final Random RANDOM = new Random();

    private final Shape shape;
    private final double[][] data;

    private Matrix(int numRows, int numCols)
    {
        this.shape = new Shape(numRows, numCols);
        this.data = new double[numRows][numCols];
    }

    public static Matrix zeros(int numRows, int numCols)
    {
        return new Matrix(numRows, numCols);
    }

    public static Matrix zeros_like(Matrix m)
    {
        return Matrix.zeros(m.getShape().getNumRows(), m.getShape().getNumCols());
    }

    public static Matrix full(int numRows, int numCols, double value)
    {
        // Replaces each zero with value, so full(1, 1, 2.0) is the 1x1 matrix that serves as a
        // scalar in broadcasts.
        return Matrix.zeros(numRows, numCols).map(v -> value);
    }

    // entries drawn from the standard normal distribution
    public static Matrix randn(int numRows, int numCols)
    {
        return Matrix.zeros(numRows, numCols).map(v -> RANDOM.nextGaussian());
    }

    // each entry bounded to [lo, hi], in a new Matrix
    public static Matrix clip(Matrix m, double lo, double hi)
    {
        // Clamps each entry: with lo = -1 and hi = 1, 5.0 becomes 1.0, -3.0 becomes -1.0 and 0.25
        // stays as it is.
        return m.map(v -> Math.min(Math.max(v, lo), hi));
    }

    public final Shape getShape()
    {
        return this.shape;
    }

    public double get(int i, int j)
    {
        return this.data[i][j];
    }

    public void set(int i, int j, double value)
    {
        this.data[i][j] = value;
    }

    // the one entry of a 1x1 Matrix
    public double item()
    {
        // Reads only entry (0, 0) and checks no shape, so a larger matrix yields its top-left
        // entry.
        return this.get(0, 0);
    }

    public Matrix copy()
    {
        return this.map(v -> v);
    }

    public Matrix add(Matrix other)
    {
        return this.broadcast(other, (a, b) -> a + b);
    }

    public Matrix subtract(Matrix other)
    {
        return this.broadcast(other, (a, b) -> a - b);
    }

    // element-wise product
    public Matrix multiply(Matrix other)
    {
        return this.broadcast(other, (a, b) -> a * b);
    }

    private Matrix map(DoubleUnaryOperator op)
    {
        Matrix out = Matrix.zeros_like(this);
        for(int i = 0; i < this.getShape().getNumRows(); ++i)
        {
            for(int j = 0; j < this.getShape().getNumCols(); ++j)
            {
                out.data[i][j] = op.applyAsDouble(this.data[i][j]);
            }
        }
        return out;
    }

    // Element-wise op. An operand with one row or one column is repeated over the other's shape,
    // so a bias row or a 1x1 learning rate applies to every row or entry.
    private Matrix broadcast(Matrix other, DoubleBinaryOperator op)
    {
        // The result takes the larger size in each dimension. Where the sizes differ, one of them
        // must be 1, or at reads past an array end and throws ArrayIndexOutOfBoundsException. A
        // 4x2 plus a 1x2 bias gives a 4x2 with the bias row added to each row.
        int numRows = Math.max(this.getShape().getNumRows(), other.getShape().getNumRows());
        int numCols = Math.max(this.getShape().getNumCols(), other.getShape().getNumCols());
        Matrix out = Matrix.zeros(numRows, numCols);
        for(int i = 0; i < numRows; ++i)
        {
            for(int j = 0; j < numCols; ++j)
            {
                out.data[i][j] = op.applyAsDouble(this.at(i, j), other.at(i, j));
            }
        }
        return out;
    }

    // entry (i, j), repeated along a dimension of size 1
    private double at(int i, int j)
    {
        // A one-row matrix answers row 0 for any i and a one-column matrix answers column 0 for
        // any j, so a 1x1 gives its single entry everywhere.
        return this.data[this.getShape().getNumRows() == 1 ? 0 : i][this.getShape().getNumCols() == 1 ? 0 : j];
    }

    // matrix product
    public Matrix matmul(Matrix other)
    {
        // Only the inner dimensions are checked: an (n x k) by a (k x m) gives an n x m.
        if(this.getShape().getNumCols() != other.getShape().getNumRows())
        {
            throw new IllegalArgumentException("cannot matmul " + this.getShape() + " by " + other.getShape());
        }

        Matrix out = Matrix.zeros(this.getShape().getNumRows(), other.getShape().getNumCols());
        // The i-k-j order keeps the inner loop on one row of other and one row of out. Each out
        // entry sums its k products by +=, starting from the zeros.
        for(int i = 0; i < this.getShape().getNumRows(); ++i)
        {
            for(int k = 0; k < this.getShape().getNumCols(); ++k)
            {
                for(int j = 0; j < other.getShape().getNumCols(); ++j)
                {
                    out.data[i][j] += this.data[i][k] * other.data[k][j];
                }
            }
        }
        return out;
    }

    public Matrix transpose()
    {
        Matrix out = Matrix.zeros(this.getShape().getNumCols(), this.getShape().getNumRows());
        for(int i = 0; i < this.getShape().getNumRows(); ++i)
        {
            for(int j = 0; j < this.getShape().getNumCols(); ++j)
            {
                out.data[j][i] = this.data[i][j];
            }
        }
        return out;
    }

    // the p-norm of all entries, as a 1x1 Matrix
    public Matrix norm(double p)
    {
        double sum = 0;
        for(double[] row : this.data)
        {
            for(double v : row)
            {
                // Sums |v|^p over every entry, then takes the 1/p power: for p = 2 and entries 3
                // and -4 that is 9 + 16 = 25, then 5.
                sum += Math.pow(Math.abs(v), p);
            }
        }
        return Matrix.full(1, 1, Math.pow(sum, 1 / p));
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("[");
        for(int i = 0; i < this.getShape().getNumRows(); ++i)
        {
            // Each later row starts on a new line after a space, so it lines up under the first
            // row's opening bracket.
            sb.append(i == 0 ? "" : ",\n ").append(Arrays.toString(this.data[i]));
        }
        return sb.append("]").toString();
    }

    // one line: the number of rows and columns, then every entry row by row
    public String toStringData()
    {
        // A 1x2 holding 0.5 and -1.0 gives "1 2 0.5 -1.0". Double.toString writes a value that
        // parseDouble reads back as the same double, so loadStringData restores entries exactly.
        StringBuilder sb = new StringBuilder().append(this.getShape().getNumRows()).append(" ").append(this.getShape().getNumCols());
        for(double[] row : this.data)
        {
            for(double v : row)
            {
                sb.append(" ").append(v);
            }
        }
        return sb.toString();
    }

    // fills this Matrix in place from what toStringData wrote
    public void loadStringData(String data) throws Exception
    {
        // Trimming first stops leading whitespace from producing an empty first token, which
        // parseInt would reject.
        String[] tokens = data.trim().split("\\s+");
        int numRows = Integer.parseInt(tokens[0]);
        int numCols = Integer.parseInt(tokens[1]);
        // The shape is checked before any entry is written, so a mismatch leaves this matrix
        // unchanged.
        if(numRows != this.getShape().getNumRows() || numCols != this.getShape().getNumCols())
        {
            throw new Exception("data of shape " + new Shape(numRows, numCols) + " does not fit a matrix of shape " + this.getShape());
        }

        for(int i = 0; i < numRows; ++i)
        {
            for(int j = 0; j < numCols; ++j)
            {
                // Entries follow the two header tokens row by row: in a 2x3, entry (1, 0) is token
                // 2 + 1*3 + 0 = 5. Too few tokens throws ArrayIndexOutOfBoundsException, and extra
                // tokens are ignored.
                this.data[i][j] = Double.parseDouble(tokens[2 + i * numCols + j]);
            }
        }
    }

}
