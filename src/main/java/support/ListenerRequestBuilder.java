package support;

/**
 * Describe: 多了一个可以使用{@link StepListener}处理的interface。
 */
public interface ListenerRequestBuilder extends RequestBuilder {

    /**
     * 传入设置权限的监听器。
     *
     * @param stepListener 监听器。
     */
    ListenerRequestBuilder withListener(StepListener stepListener);

}
