package serializer;

/** The serializer app.core.ComponentFactory registers for android.content.Intent. */
public class IntentSerializer {
}
