/*
 * Tests SGDOptimizer in two ways: by training a small model on random data, and by taking one
 * clipped step on a hand-set gradient.
 */
package edu.bu.tetris.nn.optimizers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.Optimizer;
import edu.bu.tetris.nn.Parameter;
import edu.bu.tetris.nn.layers.Dense;
import edu.bu.tetris.nn.layers.Sigmoid;
import edu.bu.tetris.nn.losses.MeanSquaredError;
import edu.bu.tetris.nn.models.Sequential;
import java.util.List;
import org.junit.jupiter.api.Test;

public class SGDOptimizerTest
{

    @Test
    public void trainingLowersTheLoss() throws Exception
    {
        Sequential model = new Sequential();
        model.add(new Dense(3, 2));
        model.add(new Sigmoid());
        MeanSquaredError loss = new MeanSquaredError();
        Matrix X = Matrix.randn(5, 3);
        Matrix Y = Matrix.randn(5, 2);
        // The model's own Parameter objects are passed in, so updating them changes what
        // Dense.forward reads.
        Optimizer optim = new SGDOptimizer(model.getParameters(), 0.1);

        double first = loss.forward(model.forward(X), Y).item();
        for(int i = 0; i < 50; ++i)
        {
            // reset comes before backwards on every iteration, since backwards adds into the
            // gradients.
            optim.reset();
            model.backwards(X, loss.backwards(model.forward(X), Y));
            optim.step();
        }
        assertTrue(loss.forward(model.forward(X), Y).item() < first);
    }

    @Test
    public void clippedGradientMovesByLearningRateTimesBound() throws Exception
    {
        Parameter param = new Parameter(Matrix.zeros(1, 2));
        Matrix grad = Matrix.zeros(1, 2);
        grad.set(0, 0, 5.0);
        grad.set(0, 1, 0.25);
        param.setGradient(grad);

        // With rate 0.1 and bound 1.0, the 5.0 entry is expected to act as 1.0 and move by -0.1.
        // The 0.25 entry lies within the bound and moves by -0.025.
        new SGDOptimizer(List.of(param), 0.1, 1.0).step();
        assertEquals(-0.1, param.getValue().get(0, 0), 1e-12);
        assertEquals(-0.025, param.getValue().get(0, 1), 1e-12);
    }

}
