package edu.bu.tetris.nn.models;

import edu.bu.tetris.linalg.Matrix;
import edu.bu.tetris.nn.Module;
import edu.bu.tetris.nn.Parameter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Layers applied one after another.
 */
public class Sequential
    extends Module
{

    private List<Module> layers;

    public Sequential()
    {
        this.layers = new ArrayList<Module>();
    }

    public void add(Module layer)
    {
        this.layers.add(layer);
    }

    @Override
    public Matrix forward(Matrix X)
    {
        for(Module layer : this.layers)
        {
            X = layer.forward(X);
        }
        return X;
    }

    // X is the model's input: forward again to get each layer's input, then back in reverse order.
    @Override
    public Matrix backwards(Matrix X, Matrix dL_dY)
    {
        List<Matrix> inputs = new ArrayList<Matrix>(this.layers.size());
        for(Module layer : this.layers)
        {
            inputs.add(X);
            X = layer.forward(X);
        }

        for(int i = this.layers.size() - 1; i >= 0; --i)
        {
            dL_dY = this.layers.get(i).backwards(inputs.get(i), dL_dY);
        }
        return dL_dY;
    }

    // every layer's Parameters in order, the same objects at every call
    @Override
    public List<Parameter> getParameters()
    {
        List<Parameter> params = new ArrayList<Parameter>();
        for(Module layer : this.layers)
        {
            params.addAll(layer.getParameters());
        }
        return params;
    }

    // one line per Parameter
    public void save(String path) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        for(Parameter param : this.getParameters())
        {
            lines.add(param.toStringData());
        }
        Files.write(Paths.get(path), lines);
    }

    // reads what save wrote into this model's Parameters, in the same order
    public void load(String path) throws Exception
    {
        List<String> lines = Files.readAllLines(Paths.get(path));
        List<Parameter> params = this.getParameters();
        for(int i = 0; i < params.size(); ++i)
        {
            params.get(i).loadStringData(lines.get(i));
        }
    }

}
