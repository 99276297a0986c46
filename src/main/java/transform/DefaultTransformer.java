package transform;

/** The Transformer app.core.ComponentFactory hands out. */
public class DefaultTransformer implements Transformer {
}
