package http;

/** The HttpClient app.core.ComponentFactory hands out. */
public class DefaultHttpClient implements HttpClient {
}
