package edu.bu.tetris.nn;

import edu.bu.tetris.linalg.Matrix;

/**
 * A loss of the predictions Yhat against the targets Y.
 */
public abstract class LossFunction
{

    // the loss, as a 1x1 Matrix
    public abstract Matrix forward(Matrix Yhat, Matrix Y);

    // dL/dYhat
    public abstract Matrix backwards(Matrix Yhat, Matrix Y);

}
