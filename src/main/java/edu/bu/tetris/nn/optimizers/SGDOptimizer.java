/*
 * Applies plain gradient descent to a fixed list of parameters. Each step may clip a parameter's
 * gradient, scales it by the learning rate, and hands it to Parameter.step, which subtracts it and
 * zeros the gradient. Clipping is active only when both bounds are set: the clipping constructors
 * set them and the two-argument constructor leaves them null.
 */
package edu.bu.tetris.nn.optimizers;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.Optimizer;
import edu.bu.tetris.nn.Parameter;

import java.util.List;

/**
 * An optimizer is used to update a NN's parameters.
 **/
public class SGDOptimizer
    extends Optimizer
{

    private Double lClipValue;
    private Double rClipValue;

    public SGDOptimizer(List<Parameter> parameters, double learningRate)
    {
        super(parameters, learningRate);
        this.lClipValue = null;
        this.rClipValue = null;
    }

    public SGDOptimizer(List<Parameter> parameters, double learningRate, double clipValue)
    {
        // Builds a symmetric range from the magnitude, so either 0.5 or -0.5 gives bounds [-0.5,
        // 0.5].
        this(parameters, learningRate, -1 * Math.abs(clipValue), Math.abs(clipValue));
    }

    public SGDOptimizer(List<Parameter> parameters, double learningRate, double lClipValue, double rClipValue)
    {
        super(parameters, learningRate);
        this.lClipValue = lClipValue;
        this.rClipValue = rClipValue;
    }

    private final Double getLClipValue()
    {
        return this.lClipValue;
    }

    private final Double getRClipValue()
    {
        return this.rClipValue;
    }

    @Override
    public void step() throws Exception
    {
        // The learning rate is wrapped in a 1x1 matrix so that multiply can scale each gradient by
        // it.
        Matrix dx = Matrix.full(1, 1, this.getLearningRate());

        Double lClipVal = this.getLClipValue();
        Double rClipVal = this.getRClipValue();
        boolean clipValues = (lClipVal != null) && (rClipVal != null);

        for(Parameter param : this.getParameters())
        {
            Matrix grad = param.getGradient();
            if(clipValues)
            {
                grad = Matrix.clip(grad, lClipVal, rClipVal);
            }
            param.step(dx.multiply(grad));
        }
    }

}
