/*
 * Extends BaseCallback with resume, which StepListener.request receives to continue the request.
 */
package support;

public interface ResumableCallback extends BaseCallback {

    void resume();

}
