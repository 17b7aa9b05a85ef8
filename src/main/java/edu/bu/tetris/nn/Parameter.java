/*
 * Holds one trainable matrix and its gradient. The gradient stays null until reset fills it with
 * zeros of the value's shape. An optimizer passes step an update that is already scaled; step
 * subtracts it from the value and then zeros the gradient, so gradients are expected to build up
 * between steps.
 */
package edu.bu.tetris.nn;

import edu.bu.tetris.linalg.Matrix;

public class Parameter
{

    private Matrix value;
    private Matrix gradient;

    public Parameter(Matrix initialParameterValues)
    {
        this.value = initialParameterValues;
        this.gradient = null;
    }

    private void setValue(Matrix newParameterValues)
    {
        this.value = newParameterValues;
    }

    public void setGradient(Matrix gradient)
    {
        this.gradient = gradient;
    }

    public final Matrix getValue()
    {
        return this.value;
    }

    public final Matrix getGradient()
    {
        return this.gradient;
    }

    /** Resets the gradient to zeros. **/
    public Parameter reset()
    {
        this.setGradient(Matrix.zeros_like(this.getValue())); // reset gradient to zeros; it is accumulated after a backwards call

        return this;
    }

    /** Shift the parameters by some amount 'gradient' and reset the gradient. **/
    public Parameter step(Matrix gradient) throws Exception
    {
        // Only row and column counts are compared, so a 3x2 value rejects a 2x3 update even though
        // both hold six entries.
        if (this.getValue().getShape().getNumRows() != gradient.getShape().getNumRows() ||
            this.getValue().getShape().getNumCols() != gradient.getShape().getNumCols())
        {
            throw new Exception("update must have same shape as value");
        }

        // The stored value is replaced by the subtraction result, and reset then gives a fresh
        // zero gradient for the next backward pass.
        this.setValue(this.getValue().subtract(gradient));
        return this.reset();
    }

    public String toStringData()
    {
        return this.getValue().toStringData();
    }

    public void loadStringData(String data) throws Exception
    {
        this.getValue().loadStringData(data);
    }

}
