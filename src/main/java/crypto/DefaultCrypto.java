package crypto;

/** The Crypto app.core.ComponentFactory hands out. */
public class DefaultCrypto implements Crypto {
}
