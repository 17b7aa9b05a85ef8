/*
 * Checks backpropagation against finite differences and exercises saving and loading a Sequential
 * model. checkGrads nudges each parameter entry in place, reruns the forward pass and the loss,
 * and compares the central-difference estimate with the gradient that backprop left in each
 * Parameter. It throws when the two disagree. Training calls it every iteration, after backwards
 * and before the optimizer step, because step zeros the gradients. The save/load routine only
 * prints parameter values so they can be compared by eye.
 */
package edu.bu.tetris.nn.test;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.LossFunction;
import edu.bu.tetris.nn.Optimizer;
import edu.bu.tetris.nn.Parameter;
import edu.bu.tetris.nn.layers.Dense;
import edu.bu.tetris.nn.layers.Sigmoid;
import edu.bu.tetris.nn.losses.MeanSquaredError;
import edu.bu.tetris.nn.models.Sequential;
import edu.bu.tetris.nn.optimizers.SGDOptimizer;

import java.util.ArrayList;
import java.util.List;

public class GradTest
{

    private static final double EPSILON = 1e-6; // <- size of the nudge used for finite difference
    private static final double DELTA = 1e-3;   // <- the relative norm between backprop's gradient and the numeric gradient has to be less than this value

    // tests the layer's gradients
    public static void checkGrads(Sequential mlp,
                                  LossFunction loss,
                                  Matrix X,
                                  Matrix Y,
                                  double epsilon,
                                  double delta) throws Exception, IndexOutOfBoundsException
    {
        List<Parameter> params = mlp.getParameters();

        // initialize the place to store the numeric grads
        List<Matrix> gradNumericList = new ArrayList<Matrix>(params.size());
        for(Parameter p : params)
        {
            // The copies only supply matrices of the right shape; every entry is overwritten below
            // with a numeric estimate.
            gradNumericList.add(p.getValue().copy());
        }

        for(int z = 0; z < params.size(); ++z)
        {
            Parameter param = params.get(z);
            Matrix p = param.getValue();
            Matrix gradNumerical = gradNumericList.get(z);

            for(int i = 0; i < p.getShape().getNumRows(); ++i)
            {
                for(int j = 0; j < p.getShape().getNumCols(); ++j)
                {
                    // Entries are edited on the live matrix returned by getValue. tmp must be
                    // restored after both evaluations, or the model stays perturbed.
                    double tmp = p.get(i, j);
                    double val = 0;

                    // only losses that have a scalar output are supported

                    // compute loss at p + epsilon
                    p.set(i, j, tmp + epsilon);
                    val += loss.forward(mlp.forward(X), Y).item();

                    // compute loss at p - epsilon
                    p.set(i, j, tmp - epsilon);
                    // Central difference is (L(p+eps) - L(p-eps)) / (2 eps). For example, if the
                    // loss were p squared at p=1 with eps=1e-6, val is about 4e-6 and the estimate
                    // is 2.
                    val -= loss.forward(mlp.forward(X), Y).item();

                    // compute two-sided approx to estimate the grad
                    gradNumerical.set(i, j, val / (2 * epsilon));

                    // reset the entry we're looking at
                    p.set(i, j, tmp);
                }
            }
        }

        // compare the grads at each param we've looked at
        for(int z = 0; z < params.size(); ++z)
        {
            Parameter param = params.get(z);
            // This gradient must already be filled by a backwards call, since checkGrads itself
            // runs only forward passes.
            Matrix gradLibrary = param.getGradient(); // produced by backprop
            Matrix gradNumerical = gradNumericList.get(z);

            // Relative error is ||g_lib - g_num|| / ||g_lib + g_num||. For example, g_lib=[1.0]
            // and g_num=[1.0005] give 0.0005/2.0005 ≈ 2.5e-4, which is below the default 1e-3. If
            // both are all zeros the ratio is NaN, and because NaN > delta is false, no exception
            // is thrown.
            double relNorm = gradLibrary.subtract(gradNumerical).norm(2).item() / gradLibrary.add(gradNumerical).norm(2).item();
            if(relNorm > delta)
            {
                throw new Exception("failed grad check (p.shape=" + param.getValue().getShape() + "): relNorm=" + relNorm + " delta=" + delta);
            }
        }
    }

    public static void trainSingleLayerWithGradCheck() throws Exception, IndexOutOfBoundsException
    {
        final int NB = 5;      // batch size
        final int D = 3;       // input dimension
        final int OD = 2;      // output dimension

        final Matrix X = Matrix.randn(NB, D);
        final Matrix Y = Matrix.randn(NB, OD);
        
        final int N_ITERS = 1000;
        final double learning_rate = 1e-5;
        
        Sequential model = new Sequential();
        model.add(new Dense(D, OD));
        model.add(new Sigmoid(2.0));

        final LossFunction loss = new MeanSquaredError();

        final Optimizer optim = new SGDOptimizer(model.getParameters(), learning_rate);        
        
        
        for (int i = 0; i < N_ITERS; ++i)
        {
            // Each iteration resets through the optimizer, then runs forward and backward to fill
            // the gradients, verifies them, and steps. Checking after step would compare against
            // the zeroed gradients that Parameter.step leaves.
            optim.reset();
            final Matrix Yhat = model.forward(X);
            double loss_i = loss.forward(Yhat, Y).item();

            // backward
            final Matrix dL_dY = loss.backwards(Yhat, Y);
            final Matrix dL_dX = model.backwards(X, dL_dY);

            // grad check, EVERY iteration
            checkGrads(model, loss, X, Y, EPSILON, DELTA);

            // optim step
            optim.step();
        }
    }

    public static void testSaveAndLoad() throws Exception
    {

        int D = 5;
        int OD = 1;

        Sequential model = new Sequential();
        model.add(new Dense(D, OD));
        model.add(new Sigmoid());

        for(Parameter p : model.getParameters())
        {
            System.out.println(p.getValue());
        }

        System.out.println();
        System.out.println();
        System.out.println();

        model.save("test.txt");

        // The second model has the same layer shapes but its own initial values. The printout
        // after load can therefore be compared with the first block to see whether the file
        // round-trips.
        Sequential model2 = new Sequential();
        model2.add(new Dense(D, OD));
        model2.add(new Sigmoid());

        for(Parameter p : model2.getParameters())
        {
            System.out.println(p.getValue());
        }
        
        System.out.println();
        System.out.println();
        System.out.println();

        model2.load("test.txt");

        for(Parameter p : model2.getParameters())
        {
            System.out.println(p.getValue());
        }

    }

    public static void main(String[] args)
    {
        try {
            // Training runs first, so an exception there skips the save/load test; any exception
            // is only printed.
            trainSingleLayerWithGradCheck();
            testSaveAndLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
