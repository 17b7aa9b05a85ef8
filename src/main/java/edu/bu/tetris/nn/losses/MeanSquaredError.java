/*
 * Loss and gradient both start from Yhat - Y and divide by the entry count.
 */
package edu.bu.tetris.nn.losses;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.LossFunction;

/**
 * The mean over all entries of (Yhat - Y)^2.
 */
public class MeanSquaredError
    extends LossFunction
{

    @Override
    public Matrix forward(Matrix Yhat, Matrix Y)
    {
        // The squared 2-norm is the sum of squared differences, so errors 1 and -3 in a 1x2 give
        // 10 / 2 = 5.
        double norm = Yhat.subtract(Y).norm(2).item();
        return Matrix.full(1, 1, norm * norm / numEntries(Yhat));
    }

    @Override
    public Matrix backwards(Matrix Yhat, Matrix Y)
    {
        return Yhat.subtract(Y).multiply(Matrix.full(1, 1, 2.0 / numEntries(Yhat)));
    }

    private static int numEntries(Matrix m)
    {
        return m.getShape().getNumRows() * m.getShape().getNumCols();
    }

}
