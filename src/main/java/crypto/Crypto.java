package crypto;

/** A Crypto made by app.core.ComponentFactory. */
public interface Crypto {
}
