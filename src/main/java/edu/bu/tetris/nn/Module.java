package edu.bu.tetris.nn;

import edu.bu.tetris.linalg.Matrix;

import java.util.List;

/**
 * A layer (or a model of layers) of a network.
 */
public abstract class Module
{

    public abstract Matrix forward(Matrix X);

    // X is this module's input. Adds this module's gradients into its Parameters' gradients and
    // returns dL/dX.
    public abstract Matrix backwards(Matrix X, Matrix dL_dY);

    public abstract List<Parameter> getParameters();

}
