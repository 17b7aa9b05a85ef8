/*
 * Tests a Dense-then-Sigmoid model in two ways. Its backprop gradients must pass GradTest's check.
 * A save and load round trip must reproduce the outputs exactly, or reject data of the wrong
 * shape.
 */
package edu.bu.tetris.nn.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.Parameter;
import edu.bu.tetris.nn.layers.Dense;
import edu.bu.tetris.nn.layers.Sigmoid;
import edu.bu.tetris.nn.losses.MeanSquaredError;
import edu.bu.tetris.nn.test.GradTest;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SequentialTest
{

    private static Sequential denseSigmoid(int inDim, int outDim)
    {
        Sequential model = new Sequential();
        model.add(new Dense(inDim, outDim));
        model.add(new Sigmoid(2.0));
        return model;
    }

    @Test
    public void backpropMatchesFiniteDifferences() throws Exception
    {
        Sequential model = denseSigmoid(3, 2);
        MeanSquaredError loss = new MeanSquaredError();
        Matrix X = Matrix.randn(4, 3);
        Matrix Y = Matrix.randn(4, 2);

        // Gradients accumulate, so they are zeroed first and hold only this one backwards pass
        // when checkGrads runs.
        for(Parameter p : model.getParameters())
        {
            p.reset();
        }
        model.backwards(X, loss.backwards(model.forward(X), Y));
        GradTest.checkGrads(model, loss, X, Y, 1e-6, 1e-3);

        // Index 1 is the Dense bias, since Dense lists its weights and then its bias. Nudging one
        // entry by 0.1 must make the check throw.
        Matrix grad = model.getParameters().get(1).getGradient();
        grad.set(0, 1, grad.get(0, 1) + 0.1);
        assertThrows(Exception.class, () -> GradTest.checkGrads(model, loss, X, Y, 1e-6, 1e-3));
    }

    @Test
    public void loadedModelComputesWhatTheSavedOneDid(@TempDir Path dir) throws Exception
    {
        String path = dir.resolve("model.txt").toString();
        Sequential saved = denseSigmoid(3, 2);
        // The bias starts at zero in both models, so setting one entry shows whether load really
        // carries the bias over.
        saved.getParameters().get(1).getValue().set(0, 1, 0.7);
        saved.save(path);

        Sequential loaded = denseSigmoid(3, 2);
        loaded.load(path);
        Matrix X = Matrix.randn(4, 3);
        assertEquals(0.0, saved.forward(X).subtract(loaded.forward(X)).norm(2).item());

        // A 2-to-3 Dense has 2x3 weights, not the saved 3x2, so loadStringData throws on the first
        // line.
        assertThrows(Exception.class, () -> denseSigmoid(2, 3).load(path));
    }

}
