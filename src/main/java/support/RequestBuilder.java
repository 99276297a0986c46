package support;

/**
 * <p>Describe: 请求权限的interface接口。</p>
 */
public interface RequestBuilder {

    /**
     * 要申请的权限字符串。
     *
     * @param permissions 申请的权限组。
     */
    RequestBuilder withParams(String... permissions);

    /**
     * @param target 目标对象。
     */
    RequestBuilder withBody(Object target);

    /**
     * @param retry 重试次数。
     */
    RequestBuilder withRetry(int retry);

    /**
     * 开始请求。
     */
    void start();

}
