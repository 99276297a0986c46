package app.util;

public abstract class RandomUtil {

    /**
     * For a positive max, returns a value from 0 to max minus 1.
     */
    public static int randomInt(int max) {
        double f = Math.random();
        return (int)(f * max);
    }
}
