package edu.bu.tetris.nn;

import java.util.List;

/**
 * Updates a list of Parameters from their gradients.
 */
public abstract class Optimizer
{

    private List<Parameter> parameters;
    private double learningRate;

    public Optimizer(List<Parameter> parameters, double learningRate)
    {
        this.parameters = parameters;
        this.learningRate = learningRate;
    }

    public final List<Parameter> getParameters()
    {
        return this.parameters;
    }

    public final double getLearningRate()
    {
        return this.learningRate;
    }

    // zeros every gradient, before the next backwards call accumulates into it
    public void reset()
    {
        for(Parameter param : this.getParameters())
        {
            param.reset();
        }
    }

    public abstract void step() throws Exception;

}
