package http;

/** A HttpClient made by app.core.ComponentFactory. */
public interface HttpClient {
}
