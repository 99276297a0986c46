package transform;

/** A Transformer made by app.core.ComponentFactory. */
public interface Transformer {
}
