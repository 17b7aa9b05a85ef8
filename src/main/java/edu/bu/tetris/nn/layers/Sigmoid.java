/*
 * Applies the logistic function with a slope, entry by entry, and keeps no state, so backwards
 * recomputes the output from X.
 */
package edu.bu.tetris.nn.layers;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.Module;
import edu.bu.tetris.nn.Parameter;

import java.util.List;

/**
 * 1 / (1 + e^(-a*x)) entry by entry, a being the slope.
 */
public class Sigmoid
    extends Module
{

    private double slope;

    public Sigmoid()
    {
        this(1.0);
    }

    public Sigmoid(double slope)
    {
        this.slope = slope;
    }

    @Override
    public Matrix forward(Matrix X)
    {
        // The copy gives Y the shape of X, and every entry is then overwritten.
        Matrix Y = X.copy();
        for(int i = 0; i < Y.getShape().getNumRows(); ++i)
        {
            for(int j = 0; j < Y.getShape().getNumCols(); ++j)
            {
                Y.set(i, j, 1.0 / (1.0 + Math.exp(-this.slope * X.get(i, j))));
            }
        }
        return Y;
    }

    // dY/dX = a * Y * (1 - Y)
    @Override
    public Matrix backwards(Matrix X, Matrix dL_dY)
    {
        Matrix Y = this.forward(X);
        // The 1x1 matrices broadcast over Y. With slope 2 and x = 0, Y = 0.5 and dY/dX = 0.5 * 0.5
        // * 2 = 0.5.
        Matrix dY_dX = Y.multiply(Matrix.full(1, 1, 1.0).subtract(Y)).multiply(Matrix.full(1, 1, this.slope));
        return dL_dY.multiply(dY_dX);
    }

    @Override
    public List<Parameter> getParameters()
    {
        return List.of();
    }

}
