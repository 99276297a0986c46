/*
 * Extends BaseCallback with one no-argument execute method that starts the request.
 */
package support;

public interface Executable extends BaseCallback {

    /**
     * 开始申请。
     */
    void execute();

}
