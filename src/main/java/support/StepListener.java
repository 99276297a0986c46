package support;

/**
 * <p>Describe: 步骤帮助回调。</p>
 */
public interface StepListener {

    /**
     * @param requestCode 请求码。
     * @param resume     恢复申请的回调。
     */
    void request(int requestCode, ResumableCallback resume);

}
