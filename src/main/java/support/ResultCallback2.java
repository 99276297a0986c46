package support;

import java.util.List;

/**
 * Describe: 授权结果回调。
 */
public interface ResultCallback2 {

    /**
     * 同意授权了。
     */
    void onSucceed(int requestCode, List<String> grantPermissions);

    /**
     * 有权限被拒绝。
     */
    void onFailed(int requestCode, List<String> deniedPermissions);

}
