package serializer;

/** The serializer app.core.ComponentFactory registers for android.os.Bundle. */
public class BundleSerializer {
}
