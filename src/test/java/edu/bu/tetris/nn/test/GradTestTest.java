/*
 * Passes only if GradTest.trainSingleLayerWithGradCheck returns without throwing.
 */
package edu.bu.tetris.nn.test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

public class GradTestTest
{

    @Test
    public void trainingPassesEveryGradCheck()
    {
        assertDoesNotThrow(GradTest::trainSingleLayerWithGradCheck);
    }

}
