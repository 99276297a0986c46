package result;

import java.util.List;

/**
 * Empty defaults, so callers override only the callbacks they need; adds onPhotoUpdated for the
 * photo flow.
 */
public abstract class UploadListener implements ImageUploader.UploadCallback {

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onAllUploaded(List<String> result) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onUploaded(String key) {
    }

    /**
     * 更新头像后，接收回调
     */
    public void onPhotoUpdated() {
        onImagePicked();
    }

    /**
     * The new picture is in place (called from onPhotoUpdated unless that is overridden).
     */
    public void onImagePicked() {
    }
}
