/*
 * Shows a modal dialog where the user picks one report reason from a list loaded from the server
 * and files it against the user in toUserId. The constructor sets the layout, wires the buttons
 * and list, and at once requests the reason list. On submit, a reason with a positive rid triggers
 * a video snapshot whose JPEG bytes are uploaded with the report through UploadManager, and the
 * upload callbacks are relayed through a Handler. Other reasons, or a null snapshot, go out as a
 * plain form post. The adapter and the submit path share selectedReport.
 */
package app.avchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import app.util.UploadManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.SnapshotCallback;
import com.lanlarex.qy.bean.http.ReportResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import config.LoginManager;

import loading.DialogFactory;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import session.UserSession;

import app.core.Logger;

public class ReportDialog extends Dialog implements UploadManager.UploadListener {

    /**
     * Used for the list's layout manager, the adapter's inflater and the loading dialog.
     */
    private Context context;
    /**
     * Holds at most one spinner: submit dismisses the old one before creating another, and each
     * result path dismisses it again.
     */
    private LoadingDialog loadingDialog;
    private ReportAdapter adapter;
    private String toUserId;
    /**
     * Null means no reason is chosen, and submit then refuses to send; the adapter sets it on tap,
     * and it is cleared only after a successful upload response.
     */
    private ReportResponse.ReportContent selectedReport = null;
    /**
     * Filled in the snapshot callback before message 1 is sent, so the upload step finds the bytes
     * ready; cleared after a successful upload response.
     */
    private byte[] screenshotBytes = null;

    /**
     * setupWindow runs here, so the reason list is requested as soon as the dialog is built,
     * before show() is called.
     */
    public ReportDialog(Context context, String toUserId) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.toUserId = toUserId;
        setupWindow();
    }

    /**
     * Everything below runs only when the dialog has a window; with none, no views are bound and
     * no list is requested.
     */
    private void setupWindow() {
        final Window window = getWindow();
        if (window != null) {
            // The layout must be set before bindViews, because findViewById looks up ids inside
            // this content.
            window.setContentView(R.layout.dialog_avchat_video_report);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            bindViews();
            // With both flags off, neither the back key nor an outside touch closes the dialog;
            // only the close button or a successful report does.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            loadReportConfig();
        }
    }

    private void bindViews() {
        //确认按钮
        findViewById(R.id.dialog_avchat_video_report_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        //关闭按钮
        findViewById(R.id.dialog_avchat_video_report_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_avchat_video_report_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Item updates do not change the RecyclerView's own size, so it can skip relayout of
        // itself.
        recyclerView.setHasFixedSize(true);
        adapter = new ReportAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts the shared base params to the report-config endpoint. Result 1 with a non-empty list
     * replaces the adapter's items; a null or empty list leaves the list blank with no message;
     * any other result shows the server's msg; a network failure shows a toast. There is no retry.
     */
    private void loadReportConfig() {
        HashMap param = CommonUtils.newParams();

        HttpRestClient.postDefault(ApiUrls.url("/user/rt_report_cfg"),
                new RequestParams(param),
                new FlexibleJsonResponseHandler(ReportResponse.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        if (baseResponse.getResult() == 1) {
                            final ReportResponse reportResponse = (ReportResponse) baseResponse;
                            if (reportResponse.getData() != null
                                    && reportResponse.getData().getList() != null
                                    && reportResponse.getData().getList().size() > 0) {
                                adapter.setItems(reportResponse.getData().getList());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            CommonUtils.showMessage(baseResponse.getMsg());
                        }
                    }
                }
        );
    }

    /**
     * Order matters: a selection is required, then the spinner is shown, and only then does the
     * request start, so every result path has a spinner to dismiss. For example, rid 3 takes a
     * snapshot first, while rid 0 posts at once.
     */
    private void submit() {
        if (selectedReport == null) {
            CommonUtils.showToast(R.string.report_select_type);
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        String submitting = CommonUtils.getString(R.string.submitting);
        loadingDialog = DialogFactory.createLoadingDialog(context, submitting, false);
        loadingDialog.show();

        // Only a positive rid leads to a screenshot being attached.
        if (selectedReport.getRid() > 0) {
            AgoraAVChatManager.getInstance().takeSnapshot(new SnapshotCallback() {

                @Override
                public void onSnapshot(Bitmap bitmap) {
                    // With no bitmap, the report is still sent, but without an image.
                    if (bitmap == null) {
                        /** directly report without image */
                        postReport(selectedReport);
                    } else {
                        /** compress screen shot image */
                        ByteArrayOutputStream os = new ByteArrayOutputStream(bitmap.getByteCount());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        screenshotBytes = os.toByteArray();
                        // Code 1 starts the upload on the handler's thread, after the bytes have
                        // been stored in the field.
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            postReport(selectedReport);
        }
    }

    /**
     * Sends rid and touid as form fields to the same add_report endpoint the upload uses. The
     * spinner is dismissed on both failure and success; result 1 shows a success toast and closes
     * the dialog, and any other result shows the server's msg. Unlike handleSubmitResponse, this
     * path does not clear selectedReport.
     */
    private void postReport(ReportResponse.ReportContent content) {
        HashMap params = CommonUtils.newParams();
        // The rid is turned into a string because the form params hold text.
        params.put("rid", content.getRid() + "");
        params.put("touid", toUserId);

        HttpRestClient.postDefault(ApiUrls.url("/user/add_report"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (baseResponse.getResult() == 1) {
                            CommonUtils.showToast(R.string.report_success);
                            dismiss();
                        } else {
                            CommonUtils.showMessage(baseResponse.getMsg());
                        }
                    }
                }
        );
    }

    /**
     * Returns with no request if the selection is gone. Otherwise it adds platform name and app
     * version code to the rid and touid, so the upload carries more fields than the plain post.
     */
    private void uploadCapturedReport() {
        if (selectedReport == null) {
            return;
        }

        HashMap params = CommonUtils.newParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", LoginManager.getInstance().getAppVersionCode() + "");
        params.put("rid", selectedReport.getRid() + "");
        params.put("touid", toUserId);
        uploadImage(params);
    }

    /**
     * The listener is set on the shared UploadManager before upload, so the callbacks below reach
     * this dialog. The file name is the current millis followed by the user id; for example,
     * millis 1000 and user 42 give "100042". The bytes go in field "msg" as image/jpeg.
     */
    private void uploadImage(HashMap params) {
        UploadManager uploadManager = UploadManager.getInstance();
        uploadManager.setListener(this);
        uploadManager.upload(screenshotBytes, System.currentTimeMillis() + String.valueOf(UserSession.getInstance().getUserId()),
                "msg", ApiUrls.url("/user/add_report"), params, "image/jpeg");
    }

    /**
     * Code 2 carries the response body in obj and retCode in arg1; the handler reads only obj.
     */
    @Override
    public void onUploadSuccess(int retCode, String response) {
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = retCode;
        message.obj = response;
        handler.sendMessage(message);
    }

    @Override
    public void onUploadProgress(int progress) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = progress;
        handler.sendMessage(message);
    }

    /**
     * Code 4 carries the error code in arg1; the handler shows the same network toast for any
     * code.
     */
    @Override
    public void onUploadError(int errorCode) {
        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = errorCode;
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the looper of the thread building this dialog. Code 1 means
     * the snapshot bytes are ready. Code 2 means the upload finished, with the body in obj. Code 4
     * means the upload failed. Code 3 reaches default and changes nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: //上传截屏图片和举报
                    uploadCapturedReport();
                    break;
                case 2: //举报结果回调in UI thread
                    // The raw body is logged before parsing, so it is kept even when the JSON is
                    // malformed.
                    String response = (String) msg.obj;
                    Logger.getInstance().info(response);
                    handleSubmitResponse(response);
                    break;
                case 4:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    CommonUtils.showToast(R.string.fail_to_net);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dismisses the spinner first, so it closes on every parse outcome. Gson returns null for an
     * empty body, which shows the network toast. Result 1 clears the bytes and selection, then
     * closes the dialog; any other result shows the server's msg and keeps the dialog open for
     * retry. Malformed JSON is logged with the raw body and shows the network toast.
     */
    private void handleSubmitResponse(String ret){
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            Gson gson = new Gson();
            HttpBaseResponse response = gson.fromJson(ret, HttpBaseResponse.class);
            if (response == null) {
                CommonUtils.showToast(R.string.fail_to_net);
                return;
            }

            if (response.getResult() == 1) {
                CommonUtils.showToast(R.string.report_success);
                screenshotBytes = null;
                selectedReport = null;
                dismiss();
            } else {
                CommonUtils.showMessage(response.getMsg());
            }

        }catch (JsonSyntaxException se){
            Logger.getInstance().error(ret + "\n" + se);
            CommonUtils.showToast(R.string.fail_to_net);
        }
    }


    /**
     * Holds the raw list of ReportContent items, while the selection lives in the outer
     * selectedReport rather than in each item. Tapping any row toggles that field and redraws
     * every row.
     */
    private class ReportAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        ReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int proType) {
            final View itemLayout = inflater.inflate(R.layout.avchat_video_report_item_layout, parent, false);
            final ReportViewHolder holder = new ReportViewHolder(itemLayout);
            holder.nameText = (TextView) itemLayout.findViewById(R.id.avchat_video_report_item_text);
            holder.checkIcon = (ImageView) itemLayout.findViewById(R.id.avchat_video_report_item_icon);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ReportViewHolder) holder, position);
        }

        public void setItems(List params) {
            items = params;
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the config request fills the list.
            return items == null ? 0 : items.size();
        }

        /**
         * Rebinds the click listener each time, capturing the item at this position. Rows match
         * the selection by rid, so two items with the same rid would both show checked. For
         * example, with rid 2 selected, tapping rid 2 clears it and tapping rid 5 selects 5. An
         * exception, such as a bad cast, is logged and leaves that row unbound.
         */
        public void bindItem(ReportViewHolder holder, final int position) {
            try {
                final ReportResponse.ReportContent content = (ReportResponse.ReportContent) items.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedReport != null && selectedReport.getRid() == content.getRid()) {
                            selectedReport = null;
                        } else {
                            selectedReport = content;
                        }
                        // All rows are redrawn because the row that was selected before must lose
                        // its check mark.
                        ReportAdapter.this.notifyDataSetChanged();
                    }
                });

                holder.nameText.setText(content.getName());
                if (selectedReport != null && selectedReport.getRid() == content.getRid()) {
                    holder.checkIcon.setImageResource(R.drawable.item_select);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.shape_oval_transparent_stroke_1dp_999999);
                }

            } catch (Exception e) {
                Logger.getInstance().logException(e);
            }
        }

    }

    /**
     * The two view fields are filled in onCreateViewHolder, not in this constructor.
     */
    private class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView checkIcon;

        public ReportViewHolder(View itemView) {
            super(itemView);
        }

    }
}
