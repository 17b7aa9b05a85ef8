/*
 * Computes X * W + b, with the one-row bias broadcast to every row of X * W. backwards adds both
 * batch gradients into the Parameters and returns dL_dY * W^T for the layer before.
 */
package edu.bu.tetris.nn.layers;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.Module;
import edu.bu.tetris.nn.Parameter;

import java.util.List;

/**
 * A fully connected layer: X * W + b.
 */
public class Dense
    extends Module
{

    private Parameter weights;
    private Parameter bias;

    public Dense(int inDim, int outDim)
    {
        this.weights = new Parameter(Matrix.randn(inDim, outDim));
        this.bias = new Parameter(Matrix.zeros(1, outDim));
    }

    // The values are read at every call: Parameter.step replaces them.
    @Override
    public Matrix forward(Matrix X)
    {
        return X.matmul(this.weights.getValue()).add(this.bias.getValue());
    }

    @Override
    public Matrix backwards(Matrix X, Matrix dL_dY)
    {
        // With a 1xN row of ones, the matmul below becomes a per-column sum of dL_dY.
        Matrix ones = Matrix.full(1, X.getShape().getNumRows(), 1.0);
        // X^T (in x N) times dL_dY (N x out) gives in x out, the shape of the weights.
        this.weights.setGradient(this.weights.getGradient().add(X.transpose().matmul(dL_dY)));
        this.bias.setGradient(this.bias.getGradient().add(ones.matmul(dL_dY))); // sum over the batch
        return dL_dY.matmul(this.weights.getValue().transpose());
    }

    @Override
    public List<Parameter> getParameters()
    {
        return List.of(this.weights, this.bias);
    }

}
