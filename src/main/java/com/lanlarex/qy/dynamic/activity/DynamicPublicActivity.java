/*
 * Lets the user compose a post from text plus either images or one video, then uploads the media
 * and submits the post. The grid adapter and the activity share mediaList; in image mode a
 * trailing item with an empty path acts as the "add" tile, and updateAddButton, getSelectedMedia
 * and the drag listener keep it last. Publishing runs in a fixed order: publish sets the upload
 * type and sums file sizes, then uploadMedia either sends a single video directly or compresses
 * images through compressAndUpload and onCompressFinished. The uploader's onAllUploaded then calls
 * submitDynamic, and a successful response is returned to the caller before finish.
 */
package com.lanlarex.qy.dynamic.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.route.ActivityAnimator;
import app.route.AppRouter;
import app.util.CommonUtils;
import app.util.FileUtil2;
import app.util.ImageLoader;
import app.util.UnsetFloats;

import rxfunctions.MapFunction;
import rxfunctions.ResultConsumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import com.lanlarex.qy.bean.http.dynamic.DynamicDetailResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import com.gyf.immersionbar.ImmersionBar;

import rxschedulers.Schedulers;
import rxandroid.AndroidSchedulers;
import rxcore.Observable;

import session.UserSession;

import result.ImageUploader;
import result.UploadListener;

import app.core.Logger;

import tips.TipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicPublicActivity extends BaseActivity implements View.OnClickListener {

    private static final int imageSize = (int) ((UnsetFloats.unsetValue4 - ScreenUtil.dip2px(60f)) / 3.0f);

    private TextView publishButton, tipsText;
    private RecyclerView mediaRecyclerView;

    /**
     * Created lazily on the first publish and reused afterwards; its media type decides whether
     * submitDynamic sends "imgs" or "video".
     */
    private ImageUploader uploader;
    private EditText contentEditText;

    private ImageView pictureButton, cameraButton, videoButton;
    private TextView privacyText;

    private MediaAdapter mediaAdapter;

    /**
     * -1 while nothing is selected, 1 when the first item's MIME type starts with "image", 2
     * otherwise; set by updateBottomButtons and read by the item click handler and
     * updateAddButton.
     */
    private int mediaType = -1;

    /**
     * Passed to the adapter as its data, and the activity reads it right after adapter calls such
     * as remove and addData, so both must keep working on this same list.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();

    /**
     * Sent as the "visible" parameter on submit; replaced by the value returned from the privacy
     * options screen (request code 100).
     */
    private int privacyValue = 2;

    /**
     * Built on first use in showUploadDialog, so dismissUploadDialog checks for null before
     * touching it.
     */
    private LoadingDialog uploadDialog;

    /**
     * Renders mediaList in the grid; DraggableModule supplies the drag module configured in
     * initViews, and the delete icon is registered as a child click view so its taps reach the
     * item-child listener rather than the item click.
     */
    private class MediaAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> implements DraggableModule {
        MediaAdapter(int layoutResId, @Nullable List<LocalMedia> data) {
            super(layoutResId, data);
            addChildClickViewIds(R.id.dynamic_public_img_item_del);
        }

        @Override
        protected int getDefItemViewType(int position) {
            // The position here is a data index, so it indexes mediaList directly; only the
            // empty-path add tile gets a view type other than 0.
            var media = mediaList.get(position);
            if (TextUtils.isEmpty(media.getPath())) {
                //空路径的占位项使用单独的类型
                return 1638;
            }
            return 0;
        }

        @Override
        protected void convert(BaseViewHolder helper, LocalMedia item) {
            // The holder's layout position counts the header view, so it is shifted back to a
            // mediaList index before lookup.
            int position = getMediaPosition(helper);
            final LocalMedia media = mediaList.get(position);
            var imgView = (SimpleDraweeView) helper.getView(R.id.dynamic_public_img_item_icon);

            var delView = helper.getView(R.id.dynamic_public_img_item_del);
            if (TextUtils.isEmpty(media.getPath())) {
                //添加按钮
                ImageLoader.loadResource(imgView, R.drawable.add, false);
                delView.setVisibility(View.GONE);
            } else {
                delView.setVisibility(View.VISIBLE);

                //显示删除按钮
                String mimeType = media.getMimeType();
                String path = "";
                // Picks the image to show: a cut-only item shows its cut file, any compressed item
                // shows its compressed file, and everything else shows the original path.
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.getCompressPath();
                } else {
                    // 原图
                    path = media.getPath();
                }
                if (media.isCompressed()) {
                    var file = new File(media.getCompressPath());
                    Logger.getInstance().debug("compress image result:", file.length() / 1024 + "k");
                    Logger.getInstance().debug("压缩地址::", media.getCompressPath());
                }


                Logger.getInstance().debug("原图地址::", media.getPath());

                boolean isVideo = PictureMimeType.isHasVideo(media.getMimeType());
                if (media.isCut()) {
                    Logger.getInstance().debug("裁剪地址::", media.getCutPath());
                }
                // Hides the video badge for non-video items and shows it for video.
                helper.setGone(R.id.dynamic_public_img_item_video_icon, !isVideo);


                // Audio has no thumbnail, so a fixed drawable is shown instead of loading the
                // path.
                if (PictureMimeType.isHasAudio(mimeType)) {
                    ImageLoader.loadResource(imgView, R.drawable.audio_placeholder, false);
                } else {
                    ImageLoader.loadUri(imgView, path, false);
                }
            }


        }
    }

    private void initViews() {
        // top
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(CommonUtils.getString(R.string.new_moment));

        findViewById(R.id.top_back).setOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.top_right_text_btn);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setText(CommonUtils.getString(R.string.finish));
        publishButton.setOnClickListener(this);


        mediaRecyclerView = (RecyclerView) findViewById(R.id.dynamic_public_imgs_recyclerview);

        // Three columns, so the nine-item image limit fills three rows.
        var manager = new GridLayoutManager(this, 3);
        mediaRecyclerView.setLayoutManager(manager);

        mediaAdapter = new MediaAdapter(R.layout.dynamic_public_img_item, mediaList);
        mediaAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.dynamic_public_img_item_del) {
                    // Delete runs the updates in this order so the add tile is fixed first; when
                    // the last image goes, updateAddButton removes the lone tile before
                    // updateBottomButtons reads the first item's MIME type, which is null on the
                    // tile.
                    mediaAdapter.remove(position);
                    updateAddButton();
                    updateBottomButtons();
                    updatePublishButton();
                }
            }
        });

        mediaAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Image mode opens the picker when the add tile is tapped and otherwise previews;
                // video mode plays the tapped item's path.
                if (mediaList.size() > 0) {
                    switch (mediaType) {
                        case 1 -> {
                            //图片预览
                            if (TextUtils.isEmpty(mediaList.get(position).getPath())) {
                                //说明是"添加"按钮,直接进入
                                openPicker(2);
                            } else {
                                // The preview list drops only the trailing tile, so the tapped
                                // position still points at the same media.
                                PictureLauncher.previewExternal(DynamicPublicActivity.this, position, getSelectedMedia());
                            }

                        }
                        case 2 -> PictureLauncher.playVideo(DynamicPublicActivity.this, mediaList.get(position).getPath());
                    }
                }
            }
        });


        //头部
        var headView = getLayoutInflater().inflate(R.layout.activity_dynamic_public_top, (ViewGroup) mediaRecyclerView.getParent(), false);
        //尾部
        var footerView = getLayoutInflater().inflate(R.layout.activity_dynamic_public_bottom, (ViewGroup) mediaRecyclerView.getParent(), false);
        mediaAdapter.addHeaderView(headView);
        mediaAdapter.addFooterView(footerView);

        BaseDraggableModule dragModule = mediaAdapter.getDraggableModule();
        // All four directions are allowed because items in a grid move sideways as well as
        // vertically.
        dragModule.getItemTouchHelperCallback().setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        dragModule.setDragEnabled(true);
        dragModule.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                Logger.getInstance().info("drag start" + mediaList);
                // Shrinks the dragged cell to 85% over 200 ms; onItemDragEnd plays the reverse to
                // restore it.
                PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.85f);
                PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.85f);
                ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, holder1, holder2).setDuration(200).start();
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                Logger.getInstance().info("move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                Logger.getInstance().info("drag end:" + mediaList);

                PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1f);
                PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, holder1, holder2).setDuration(200).start();
                // The "add" placeholder goes back to the end, wherever the drag left it.
                for (LocalMedia media : mediaList) {
                    if (TextUtils.isEmpty(media.getPath())) {
                        mediaList.remove(media);
                        mediaList.add(media);
                        mediaAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        });

        contentEditText = headView.findViewById(R.id.dynamic_public_content);
        //edittext 最多10行,且不超过280个字符
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is detached while it edits the text so its own setText and delete
                // calls do not re-enter afterTextChanged; it is re-attached at the end.
                contentEditText.removeTextChangedListener(this);

                int lines = contentEditText.getLineCount();
                // Over ten lines, one character is removed per change: the one before a collapsed
                // cursor sitting inside the text, else the last character.
                if (lines > 10) {
                    //删除一个字符
                    String str = s.toString();
                    int mSelEndIndex = contentEditText.getSelectionStart();//光标位置,删除光标前一个字符
                    // Example: text "abcd" with the cursor at 2 becomes "acd"; with the cursor at
                    // the end (4) the else branch also yields "abc".
                    if (mSelEndIndex == contentEditText.getSelectionEnd() && mSelEndIndex < str.length() && mSelEndIndex >= 1) {
                        str = str.substring(0, mSelEndIndex - 1) + str.substring(mSelEndIndex);
                    } else {
                        str = str.substring(0, s.length() - 1);//截取我需要的字符
                    }

                    contentEditText.setText(str);
                    contentEditText.setSelection(contentEditText.getText().length());

                    CommonUtils.toast(CommonUtils.getString(R.string.word_limit_reached));
                } else {
                    //尾部字符数判断
                    boolean flag = false;
                    // Below the line limit, characters before the cursor are deleted one at a time
                    // until StringUtil.counterChars reports 280 or less, and the toast is shown
                    // only once per change.
                    int selectEndPos = contentEditText.getSelectionEnd();
                    while (StringUtil.counterChars(s.toString()) > 280) {
                        // Stops at the start of the text so delete never gets a negative index,
                        // even if the count is still above 280.
                        if (selectEndPos <= 0) {
                            break;
                        }
                        if (!flag) {
                            CommonUtils.toast(CommonUtils.getString(R.string.word_limit_reached));
                            flag = true;
                        }
                        s.delete(selectEndPos - 1, selectEndPos);
                        --selectEndPos;
                    }

                    // Leaves the cursor where the deletions stopped rather than at the end.
                    contentEditText.setSelection(selectEndPos);
                }


                contentEditText.addTextChangedListener(this);
            }
        });

        tipsText = (TextView) footerView.findViewById(R.id.dynamic_public_tips);

        // Attaching the adapter comes after the header, footer and drag setup so the first layout
        // already includes them.
        mediaAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn);
        mediaRecyclerView.setAdapter(mediaAdapter);


        privacyText = (TextView) findViewById(R.id.dynamic_public_private);

        pictureButton = (ImageView) findViewById(R.id.dynamic_public_bottom_picture);

        cameraButton = (ImageView) findViewById(R.id.dynamic_public_bottom_camera);

        videoButton = (ImageView) findViewById(R.id.dynamic_public_bottom_video);
    }

    /**
     * Must run after initViews, which assigns these views; tipsText comes from the inflated
     * footer, not from the activity layout.
     */
    private void bindClickListeners() {
        tipsText.setOnClickListener(this);        //注意事项
        privacyText.setOnClickListener(this);

        pictureButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    /**
     * Reads the "media_list" extra and replaces the grid contents when it is present; called both
     * from onCreate and onNewIntent.
     */
    private void loadMediaFromIntent(Intent data) {
        if (data != null) {
            List<LocalMedia> _list = (List<LocalMedia>) data.getSerializableExtra("media_list");
            if (_list != null && _list.size() >= 0) {
                setMediaList(_list);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_public);

        // initViews creates the adapter and views that the click binding and loadMediaFromIntent
        // use, so it must run first.
        initViews();

        bindClickListeners();

        // Counts how many times the tips dialog was shown in the preference store; it appears for
        // stored values 0 and 1, so on the first two visits only.
        int tipsCount = (Integer) UserSession.getInstance().getPreferenceStore().get("dynamic_recommend_tips", 0);
        if (tipsCount < 2) {
            UserSession.getInstance().getPreferenceStore().put("dynamic_recommend_tips", tipsCount + 1);
            //显示提示
            new TipsDialog(this).show();
        }


        loadMediaFromIntent(getIntent());

    }

    /**
     * {@link #mediaList} 可能为空列表,但不会为null
     */
    private void setMediaList(@NonNull List<LocalMedia> _mediaList) {
        // Replaces the grid data, then refreshes mediaType before updateAddButton, which only acts
        // when mediaType is 1.
        mediaAdapter.replaceData(_mediaList);

        updateBottomButtons();

        updateAddButton();

        updatePublishButton();
    }

    /**
     * Keeps the add tile consistent in image mode; video mode never gets one.
     */
    private void updateAddButton() {
        if (mediaType == 1) {
            if (mediaList != null && mediaList.size() > 0) {
                // Example: three images give four items with the tile appended, nine images get
                // none, and a list holding only the tile has it removed so the list reads as
                // empty.
                if (mediaList.size() < 9 && !TextUtils.isEmpty(mediaList.get(mediaList.size() - 1).getPath())) {
                    //不足9张且最后一条数据有文件路径,添加一个占位符用于添加图片
                    mediaAdapter.addData(new LocalMedia());
                } else if (mediaList.size() == 1) {
                    //只剩下一个空的"add"元素,将它删除
                    mediaAdapter.remove(0);
                }
            }
        }
    }

    /**
     * 发布动态
     */
    private void submitDynamic(@NonNull List<String> fileUrls) {
        // Shows the progress dialog that both the failure and success handlers dismiss.
        loading();

        HashMap<String, String> params = CommonUtils.newParamMap();
        String type;
        // Falls back to "pic" if no uploader was ever created.
        if (uploader != null) {
            type = uploader.getMediaType();
        } else {
            //默认为图片
            type = "pic";
        }
        params.put("type", type);
        params.put("content", contentEditText.getText().toString());

        if (type.equals("pic")) {
            //图片文件
            var strBuilder = new StringBuilder();
            for (var s : fileUrls) {
                strBuilder.append(s).append("|");
            }
            // URLs are joined with "|" and the trailing separator dropped, so ["a", "b"] becomes
            // "a|b".
            params.put("imgs", strBuilder.substring(0, strBuilder.length() - 1));
        } else {
            //视频文件,只有一个
            params.put("video", fileUrls.get(0));
        }
        Log.e("privateValue", "privateValue    " + privacyValue);
        params.put("visible", privacyValue + "");
        // The response is parsed as DynamicDetailResponse, which is why onSuccess can cast it.
        HttpRestClient.postDefault(ApiUrls.buildUrl("/feed/dynamic/add"), new RequestParams(params),
                new FlexibleJsonResponseHandler(DynamicDetailResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.toast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();

                        // A result of 1 counts as success; any other result shows the server
                        // message and keeps the screen open for another try.
                        if (response.getResult() == 1) {
                            CommonUtils.toast(CommonUtils.getString(R.string.published));

                            var dynamicResponse = (DynamicDetailResponse) response;

                            // 回传上一页
                            Intent data = new Intent();
                            // The created post is returned to the caller with RESULT_OK before the
                            // activity closes.
                            data.putExtra("dynamic", dynamicResponse.getData());
                            setResult(RESULT_OK, data);

                            finish();
                        } else {
                            CommonUtils.toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取选中的文件,不包含其最后一个置位用于显示"添加"的无效媒体文件
     */
    private List<LocalMedia> getSelectedMedia() {
        // Works on a copy so removing the tile leaves mediaList and the adapter untouched.
        var selectedMedias = new ArrayList<LocalMedia>(mediaList);
        int _size = selectedMedias.size();
        // Only the last item is checked because the tile is always kept at the end.
        if (_size > 0 && TextUtils.isEmpty(selectedMedias.get(_size - 1).getPath())) {
            selectedMedias.remove(_size - 1);
        }
        return selectedMedias;
    }


    private void compressAndUpload(List<LocalMedia> selectedMedias, final int totalSize) {
        // A one-element array lets the mapping function, which runs on the io scheduler, record a
        // failure that the main-thread consumer can then read.
        final boolean[] failed = {false};
        Observable
                .just(selectedMedias)
                .schedule(Schedulers.io())
                .map(new MapFunction<List<LocalMedia>, List<File>>() {
                    @Override
                    public List<File> apply(List<LocalMedia> value) throws IOException {
                        List<File> files;
                        try {
                            // Compression runs off the main thread; any exception is logged and
                            // turned into an empty list with the failure flag set.
                            files = Luban
                                    .with(DynamicPublicActivity.this)
                                    .ignoreBy(45)
                                    .loadLocalMedia(value)
                                    .get();
                        } catch (Exception e) {
                            Logger.getInstance().error(e);
                            failed[0] = true;
                            files = null;
                        }
                        if (files == null) {
                            files = new ArrayList<>();
                        }
                        return files;
                    }
                })
                .schedule(AndroidSchedulers.mainThread())
                .subscribe(new ResultConsumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) {
                        // On failure the upload dialog is closed and a commit-failed toast shown,
                        // so nothing is uploaded.
                        if (failed[0]) {
                            dismissUploadDialog();
                            CommonUtils.showToast(R.string.commit_fail);
                            return;
                        }
                        // Passes the filtered list, not mediaList, so compressed files line up
                        // with the media they came from.
                        onCompressFinished(selectedMedias, files, totalSize);
                    }
                });

    }

    /**
     * 根据已选媒体的类型更新底部按钮
     */
    private void updateBottomButtons() {
        // Derives the mode from the first item only, because images and video are never mixed.
        int checkType = 1;
        if (mediaList == null || mediaList.size() == 0) {
            //没有数据
            checkType = -1;
        } else {
            //有数据,取第一个的类型
            var firstMediaType = mediaList.get(0).getMimeType();

            // Assumes the first item has a MIME type; anything not starting with "image" is
            // treated as video.
            if (firstMediaType.startsWith("image")) {
                checkType = 1;
            } else {
                checkType = 2;
            }
        }
        // Image mode is refreshed on every call since the nine-image limit can change; other modes
        // only update the buttons when the mode actually changes.
        if (checkType == 1) {
            mediaType = checkType;
            // Nine items whose last one has a path means nine real images and no add tile, so
            // picking and camera are disabled.
            if (mediaList.size() == 9 && !TextUtils.isEmpty(mediaList.get(mediaList.size() - 1).getPath())) {
                //已满9张,禁用图片和拍照
                pictureButton.setImageResource(R.drawable.dynamic_public_picture_gray);
                pictureButton.setEnabled(false);

                cameraButton.setImageResource(R.drawable.dynamic_public_camera_gray);
                cameraButton.setEnabled(false);
            } else {
                pictureButton.setImageResource(R.drawable.dynamic_public_picture);
                pictureButton.setEnabled(true);

                cameraButton.setImageResource(R.drawable.dynamic_public_camera);
                cameraButton.setEnabled(true);
            }

            videoButton.setImageResource(R.drawable.dynamic_public_video_gray);
            videoButton.setEnabled(false);

        } else if (checkType != mediaType) {
            //类型不同,变更可用性
            if (checkType == -1) {
                //未选中任何文件,将所有按钮设置成可用
                pictureButton.setImageResource(R.drawable.dynamic_public_picture);
                pictureButton.setEnabled(true);

                cameraButton.setImageResource(R.drawable.dynamic_public_camera);
                cameraButton.setEnabled(true);

                videoButton.setImageResource(R.drawable.dynamic_public_video);
                videoButton.setEnabled(true);

            } else {

                //启用视频,禁用拍摄和图片
                pictureButton.setImageResource(R.drawable.dynamic_public_picture_gray);
                pictureButton.setEnabled(false);

                cameraButton.setImageResource(R.drawable.dynamic_public_camera_gray);
                cameraButton.setEnabled(false);

                videoButton.setImageResource(R.drawable.dynamic_public_video);
                videoButton.setEnabled(true);
            }

            // Recording the mode here is what lets later calls with the same non-image mode skip
            // the button updates.
            mediaType = checkType;
        }

    }

    private void showUploadDialog() {
        // Reuses one dialog across publish attempts.
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(this);
        }
        uploadDialog.showMessage(CommonUtils.getString(R.string.uploading));
    }

    private void uploadMedia(int totalSize) {
        if (mediaList != null && mediaList.size() > 0) {
            if (mediaList.size() == 1) {
                // A single video is uploaded from its original path without compression.
                if (mediaList.get(0).getMimeType().startsWith("video")) {
                    //单个视频直接上传原文件
                    var files = new ArrayList<String>();
                    for (var media : mediaList) {
                        String path = media.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            files.add(path);
                        }
                    }
                    uploader.uploadMultiple(files, totalSize);
                    return;
                }
            } else {
                //多个文件时压缩图片后上传
                var selectedMedias = new ArrayList<LocalMedia>();
                for (var media : mediaList) {
                    // The picker's LocalMedia has no default type: the placeholder's is null.
                    if (!String.valueOf(media.getMimeType()).startsWith("image")) {
                        continue;
                    }
                    String path = media.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        selectedMedias.add(media);
                    }
                }
                // Only real images with a path reach compression; the upload starts when
                // compression completes.
                compressAndUpload(selectedMedias, totalSize);
            }
        }
    }

    private void publish() {
        if (mediaList != null && mediaList.size() > 0) {
            showUploadDialog();

            // The listener drives the shared upload dialog and hands the uploaded URLs to
            // submitDynamic once all are done.
            if (uploader == null) {
                uploader = new ImageUploader(new UploadListener() {
                    @Override
                    public void onProgress(int progress) {
                        uploadDialog.setProgress(progress);
                    }

                    @Override
                    public void onAllUploaded(List fileUrls) {
                        uploadDialog.setProgress(100);
                        dismissUploadDialog();
                        submitDynamic(fileUrls);
                    }

                    @Override
                    public void onFailure() {
                        dismissUploadDialog();
                        CommonUtils.showToast(R.string.commit_fail);
                    }
                });
            }
            // Sums the byte length of every selected file and passes it on to the uploader with
            // the file list.
            int totalSize = 0;

            for (int i = 0; i < mediaList.size(); i++) {
                try {
                    var media = mediaList.get(i);
                    // The first item is always a real media item because the tile sits last, so
                    // its MIME type sets video or photo upload for the whole batch.
                    if (i == 0) {
                        //第一条记录,用于设置上传的类型
                        if (media.getMimeType().startsWith("video")) {
                            uploader.setVideoType();
                        } else {
                            uploader.setPhotoType();
                        }
                    }
                    String path = media.getPath();

                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    // Each file is read fully just to measure its size; a null result is skipped
                    // instead of counted.
                    byte[] bytes = FileUtil2.readBytes(path);
                    if (bytes == null) {
                        continue;
                    }
                    totalSize += bytes.length;
                } catch (Exception e) {
                    // Any read error aborts publishing before upload starts and closes the dialog.
                    CommonUtils.showToast(R.string.file_read_fail);
                    Logger.getInstance().error(e);
                    dismissUploadDialog();
                    return;
                }
            }

            uploadMedia(totalSize);


        } else {
            CommonUtils.showToast(R.string.please_select);
        }
    }

    private void updatePublishButton() {
        // The button is styled and enabled only while the grid holds items.
        if (mediaList != null && mediaList.size() > 0) {
            publishButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            publishButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            publishButton.setEnabled(true);
        } else {
            publishButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            publishButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            publishButton.setEnabled(false);
        }
    }

    public void dismissUploadDialog() {
        // Safe to call before the dialog exists or after it has closed.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back -> confirmExit();
            // Fast double taps are ignored so one tap cannot start two uploads.
            case R.id.top_right_text_btn -> {
                //完成
                if (!DoubleUtils.isFastDoubleClick()) {
                    if (mediaList != null && mediaList.size() != 0) {
                        publish();
                    } else {
                        CommonUtils.toast(CommonUtils.getString(R.string.new_moment_not_select));
                    }
                }
            }
            case R.id.dynamic_public_private -> {
                // Passes the current privacy value to the options screen; the choice comes back in
                // onActivityResult under request code 100.
                Intent intent = new Intent(DynamicPublicActivity.this, DynamicOptionsActivity.class);
                intent.putExtra("value", privacyValue);
                startActivityForResult(intent, 100);
            }
            case R.id.dynamic_public_tips -> new TipsDialog(this).show();

            //底部图标
            case R.id.dynamic_public_bottom_picture -> {
                //照片按钮
                openPicker(2);
            }
            case R.id.dynamic_public_bottom_camera -> {
                //拍照按钮
                openPicker(1);
            }
            case R.id.dynamic_public_bottom_video -> {
                //选择视频
                openPicker(3);
            }
        }
    }

    private void openPicker(int chooseMode) {
        // Passes the current selection without the add tile, so the picker receives only real
        // media.
        AppRouter.openPictureSelect(true, chooseMode, getSelectedMedia());
    }

    public void onCompressFinished(List<LocalMedia> mediaList, List<File> compressFiles, final int totalSize) {
        // The parameter shadows the field and holds only the images sent to compression; results
        // are matched by index only when the counts agree, otherwise existing compress paths are
        // used.
        if (compressFiles.size() == mediaList.size()) {
            for (int i = 0, n = mediaList.size(); i < n; i++) {
                String path = compressFiles.get(i).getPath();
                LocalMedia media = mediaList.get(i);
                boolean http = PictureMimeType.isHasHttp(path);
                // A result path with an http prefix is not treated as a compressed file: the item
                // is marked uncompressed and its compress path cleared, so it is left out of the
                // upload below.
                boolean flag = (!TextUtils.isEmpty(path) && http);
                media.setCompressed(!flag);
                media.setCompressPath(flag ? "" : path);
            }
        }

        // Only items with a non-empty compress path are uploaded.
        var files = new ArrayList<String>();
        for (var media : mediaList) {
            var path = media.getCompressPath();
            if (!TextUtils.isEmpty(path)) {
                files.add(path);
            }
        }

        uploader.uploadMultiple(files, totalSize);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit transition applies to this closing activity.
        ActivityAnimator.applyExitAnimation(this);
    }

    @Override
    protected void initImmersionBar() {
        // Fits the layout to the system windows and uses dark status bar icons.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new launch with a "media_list" extra replace the current selection.
        loadMediaFromIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100 -> {
                    //隐私选项
                    int value = data.getIntExtra("value", 0);
                    String name = data.getStringExtra("value_name");
                    // Stores the chosen value for the submit request and shows its name in the
                    // privacy row.
                    privacyValue = value;
                    privacyText.setText(name);
                }

                case 101 -> {
                    //从新建时的图库选择功能返回
                    if (data != null) {
                        // A missing extra becomes an empty list, which clears the grid and resets
                        // the buttons through setMediaList.
                        final var obj = data.getSerializableExtra("media_list");
                        List<LocalMedia> mediaList;
                        mediaList = obj == null ? new ArrayList<>() : (List<LocalMedia>) obj;
                        setMediaList(mediaList);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // With no text and no media, the screen closes right away; otherwise the user must confirm
        // discarding the draft.
        if (TextUtils.isEmpty(contentEditText.getText().toString()) && mediaList.size() <= 0) {
            CommonUtils.hideSoftInput(false, DynamicPublicActivity.this, contentEditText);
            finish();
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(CommonUtils.getString(R.string.sure_to_anandon_publishing));
            dialog.setLeftButton(CommonUtils.getString(R.string.continue_editing), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(CommonUtils.getString(R.string.give_up), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    CommonUtils.hideSoftInput(false, DynamicPublicActivity.this, contentEditText);
                    finish();
                }
            });
            dialog.show();
        }
    }

    private int getMediaPosition(RecyclerView.ViewHolder helper) {
        // Example: with one header, the first grid item has layout position 1 and maps to
        // mediaList index 0.
        return helper.getLayoutPosition() - mediaAdapter.getHeaderLayoutCount();
    }

}
