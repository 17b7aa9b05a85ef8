/*
 * Checks Parameter.step on a 2x3 value. A wrongly shaped update must throw and leave the value
 * alone. A matching update is subtracted, and the gradient is zeroed at the value's shape.
 */
package edu.bu.tetris.nn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.bu.tetris.linalg.Matrix;
import org.junit.jupiter.api.Test;

public class ParameterTest
{

    @Test
    public void stepChecksShapeThenSubtractsAndZerosGradient() throws Exception
    {
        Matrix value = Matrix.full(2, 3, 1.0);
        Parameter param = new Parameter(value);

        Exception e = assertThrows(Exception.class, () -> param.step(Matrix.full(3, 2, 0.5)));
        assertEquals("update must have same shape as value", e.getMessage());
        assertEquals(1.0, param.getValue().get(1, 2));

        Matrix update = Matrix.full(2, 3, 0.25);
        update.set(1, 2, 2.0);
        param.step(update);
        // 1.0 - 0.25 = 0.75, and the one changed entry gives 1.0 - 2.0 = -1.0.
        assertEquals(0.75, param.getValue().get(0, 0));
        assertEquals(-1.0, param.getValue().get(1, 2));
        assertEquals("(2, 3)", param.getGradient().getShape().toString());
        assertEquals(0.0, param.getGradient().norm(2).item());
    }

}
