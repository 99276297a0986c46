/*
 * Lets the current user edit their profile: a cover image, a grid of album photos, and basic
 * fields such as name, birthday, signature, marriage status, residence, language, occupation and
 * tag lists. On creation it fetches the profile and the album from the server and binds them into
 * the views. Photos can be reordered by long-press drag, replaced, deleted, or added through a
 * pick, crop and upload chain whose target is held in photoIndex and replaceMode. Album edits stay
 * local in the parallel photos and photoKeys lists, marked by modified, until updatePhotoOrder
 * posts the joined keys and closes the screen. Birthday and marriage status are each saved by
 * their own request as soon as they are chosen; other fields open sub-screens for a result and
 * show the value those screens return.
 */
package com.lanlarex.qy.me.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.auth.PersonfaceAuthActivity;
import com.lanlarex.qy.auth.PersonfaceAuthRecordActivity;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.base.view.dialog.OptimizationTipDialog;
import com.lanlarex.qy.bean.Skill;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.bean.http.my.TagResponse;
import com.lanlarex.qy.bean.http.my.UpdateNameResponse;
import com.lanlarex.qy.bean.http.my.UserPhotoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.helper.picture.PictureLauncher;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.me.view.PhotoActionDialog;
import com.lanlarex.qy.me.view.UserBasicInfoKVView;
import com.lanlarex.qy.me.view.UserInfoRecyclerView;

import dd.AppContext;
import cache.UserChoiceCache;
import call.AudioCallMode;
import picker.BirthdayPicker;
import app.core.Logger;
import selector.SingleChoiceDialog;
import session.UserSession;
import result.ImageUploader;
import result.UploadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑个人资料（相册、基础资料）
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView appfaceImage;
    private View appfaceTipsView;
    /**
     * Upper bound on album photos. It starts at 5 and is replaced by the server's max count in
     * loadPhotos. PictureAdapter uses it to decide whether the trailing add tile is shown.
     */
    private int maxPhotos = 5;
    private TextView appfaceScoreText;
    private UserBasicInfoKVView nameView;
    private UserBasicInfoKVView birthdayView;
    private UserBasicInfoKVView signView;
    private UserBasicInfoKVView emotionView;
    private UserBasicInfoKVView residentView;
    private UserBasicInfoKVView languageView;
    private UserBasicInfoKVView occupationView;
    private UserInfoRecyclerView featuresList;
    private UserInfoRecyclerView motionList;
    private UserInfoRecyclerView foodList;
    private UserInfoRecyclerView musicList;

    /**
     * Upload keys kept index-for-index with photos, so that position i in the grid and key i
     * describe the same picture. Every move, insert and delete below changes both lists at the
     * same index; updatePhotoOrder sends these keys in this order.
     */
    List photoKeys = new ArrayList<>();
    /**
     * Album entries as UserPhotoResponse.UserPhoto objects, in display order. The grid has
     * photos.size() photo tiles plus one add tile while the size is below maxPhotos.
     */
    List photos = new ArrayList<>();

    private RecyclerView picturesRecycler;

    private String nickName;
    /**
     * Stored 1-based as sent to the server; 0 when the profile has no marriage value. The
     * single-choice dialog is shown with marriage - 1 as its 0-based selection.
     */
    private int marriage = 0;
    private BirthdayPicker birthdayPicker;
    private String intro;
    private String defaultIntro;
    private SingleChoiceDialog marriagePicker;
    private String birthday;
    private ConfirmDialog saveDialog;

    /**
     * Target of the current image pick: -1 means the cover image, any other value is a grid
     * position. It is set in startPhotoPick and read later by handleCropResult and by both upload
     * callbacks, so it must not change while a pick is in progress.
     */
    private int photoIndex;
    /**
     * True when the picked image replaces the photo at photoIndex, false when it is added at the
     * add tile's position.
     */
    private boolean replaceMode;

    private int realPersonComplete;
    private ImageUploader imageUploader;
    PictureAdapter pictureAdapter;

    /**
     * Set only by album changes (upload of a grid photo, drag move, delete). It decides whether
     * leaving asks to save and whether the confirm button posts the new order.
     */
    boolean modified;

    /**
     * Joins the non-empty keys with commas and drops the trailing comma; for example, keys [a, "",
     * b] give "a,b", and a list with no non-empty key sends "". Only a result of 1 ends the screen
     * with RESULT_OK; any other result shows the server message and leaves the user on the screen.
     */
    private void updatePhotoOrder() {
        loading();
        HashMap params = CommonUtils.newParams();
        String keys = "";
        for (int i = 0; i < photoKeys.size(); i++) {
            if (!TextUtils.isEmpty((String) photoKeys.get(i))) {
                keys += photoKeys.get(i);
                keys += ",";
            }
        }
        if (!TextUtils.isEmpty(keys)) {
            keys = keys.substring(0, keys.length() -1);
        }
        params.put("keys", keys);
        HttpRestClient.postDefault(ApiUrls.build("/photo/server_photo"), new RequestParams(params),
                new FlexibleJsonResponseHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    CommonUtils.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * With unsaved album changes, asks whether to save. Save runs updatePhotoOrder, which finishes
     * only when the server accepts the order; give up finishes at once and discards the local
     * changes. Without changes, the screen simply closes.
     */
    private void confirmExit() {
        if (modified) {
            saveDialog = new ConfirmDialog(this);
            // Touching outside does not dismiss the dialog, so the user has to pick save or give
            // up.
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setMessage(CommonUtils.getString(R.string.save_cancel));
            saveDialog.setPositiveButton(CommonUtils.getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDialog.dismiss();
                    updatePhotoOrder();
                }
            });

            saveDialog.setNegativeButton(CommonUtils.getString(R.string.give_up), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDialog.dismiss();
                    finish();
                }
            });
            saveDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save prompt as the cancel button in the title bar.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_album);
        // The uploader has to exist before any pick can finish, because handleCropResult calls it
        // directly; both callbacks close the progress shown by handleCropResult.
        imageUploader = new ImageUploader(new UploadListener() {
            @Override
            public void onFailure() {
                dismissProgressDialog();
                // An add appends a local entry before uploading, so a failed add removes that
                // entry again. A failed replace keeps the local image that was swapped in, and a
                // failed cover upload (index -1) changes nothing in the grid.
                if (photoIndex != -1 && !replaceMode) {
                    photos.remove(photoIndex);
                    pictureAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUploaded(String key) {
                dismissProgressDialog();
                // A cover upload sends the new key to uploadAppface instead of touching the album
                // lists.
                if (photoIndex == -1) {
                    uploadAppface(key);
                } else {
                    // Replacing removes the old key first, so inserting the new key at the same
                    // index keeps photoKeys the same length as photos. Adding inserts at
                    // photoIndex, which equals the position of the add tile and therefore the end
                    // of the list.
                    if (replaceMode) {
                        photoKeys.remove(photoIndex);
                    }
                    photoKeys.add(photoIndex, key);
                    modified = true;
                }
            }
        });
        initViews();
        loadPhotos();
        // The tip dialog is shown once per stored preferences: after it is shown the flag is
        // written as true, and later launches skip it.
        if (!(Boolean) UserSession.getInstance().getPreferences().get("gril_optimization", false)) {
            OptimizationTipDialog girl = new OptimizationTipDialog(this);
            girl.show();

            UserSession.getInstance().getPreferences().put("gril_optimization", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills every field from one profile response and also stores the profile in AppConfig2 and
     * the choice caches, so the sub-screens opened later can read the current selections.
     */
    public void bindUserInfo(final ToUserRoomInfoResponse.ToUserRoom userRom) {
        AppConfig2.getInstance().setUserInfo(userRom);
        realPersonComplete = userRom.getRealpersoncomplete();
        CommonUtils.loadImage(AppContext.get(), userRom.getAppface(), 0, appfaceImage);
        appfaceScoreText.setText(String.format(CommonUtils.getString(R.string.appface_score), userRom.getHeaderScore()));
        nickName = userRom.getNickname();
        birthday = userRom.getBirthday();
        nameView.setValueText(nickName);
        birthdayView.setValueText(userRom.getBirthday());
        intro = CommonUtils.getIntro(userRom);
        defaultIntro = userRom.getDefaultIntro();
        signView.setValueText(intro);
        // The marriage key comes as a string and is parsed to the 1-based int used by the picker;
        // a missing marriage value leaves 0.
        marriage = userRom.getMarriage() != null ? Integer.valueOf(userRom.getMarriage().getKey()) : 0;
        UserChoiceCache.getInstance().setFeatureChoices(CommonUtils.getFeatureChoices(userRom));
        UserChoiceCache.getInstance().setMotionChoices(CommonUtils.getMotionChoices(userRom));
        CommonUtils.parseTags(userRom);
        UserChoiceCache.getInstance().setFoodChoices(CommonUtils.getFoodChoices(userRom));
        UserChoiceCache.getInstance().setMusicChoices(CommonUtils.getMusicChoices(userRom));
        setKVValue(occupationView, CommonUtils.getOccupationText(userRom));
        setKVValue(emotionView, CommonUtils.getEmotionText(userRom));
        setKVValue(languageView, CommonUtils.getLanguageText(userRom));
        setKVValue(residentView, CommonUtils.getResidentText(userRom));
        setRecyclerData(featuresList, userRom.getSkills());
        // Groups child tags by parent id: 1 goes to the motion list, 2 to food and 3 to music.
        // Parents with no children and unknown ids add nothing, and a null tag list leaves all
        // three lists empty, which setRecyclerData then shows as empty.
        List<TagResponse.Tags> tags = userRom.getTag();
        List<TagResponse.ChildTag> musics = new ArrayList<>();
        List<TagResponse.ChildTag> foods = new ArrayList<>();
        List<TagResponse.ChildTag> sports = new ArrayList<>();
        if (tags != null) {
            for (TagResponse.Tags tag : tags) {
                List<TagResponse.ChildTag> childTagList = tag.getTags();
                if (childTagList == null || childTagList.size() == 0) {
                    continue;
                }
                switch (tag.getId()) {
                    case 1:
                        sports.addAll(childTagList);
                        break;
                    case 2:
                        foods.addAll(childTagList);
                        break;
                    case 3:
                        musics.addAll(childTagList);
                        break;
                    default:
                        break;
                }
            }
        }
        setRecyclerData(motionList, sports);
        setRecyclerData(foodList, foods);
        setRecyclerData(musicList, musics);
    }


    /**
     * Sends the device brand with the request. Only a result of 1 with a data body updates the
     * screen: it sets the hide-silver flag and then binds the profile. Other results are ignored
     * without a message.
     */
    public void getUserInfo() {
        HashMap params = CommonUtils.newParams();
        params.put("buildBrand", android.os.Build.BRAND);
        HttpRestClient.postDefault(ApiUrls.build("/account/userinfo"), new RequestParams(params),
                new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse body = (ToUserRoomInfoResponse) response;
                    if (body.getData() != null) {
                        AudioCallMode.setHideSilver(body.getData().getIsHideSilver());
                        bindUserInfo(body.getData());
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the album from the server. photos is cleared first and replaced only when the
     * response carries a non-empty list. The keys are then appended from the photos in order. The
     * adapter is created on the first response only, so the grid has no adapter until then.
     */
    public void loadPhotos() {
        HashMap params = CommonUtils.newParams();
        HttpRestClient.postDefault(ApiUrls.build("/photo/get_photo"), new RequestParams(params),
                new FlexibleJsonResponseHandler(UserPhotoResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        photos.clear();
                        if (response.getResult() == 1) {
                            UserPhotoResponse photoResponse = (UserPhotoResponse) response;
                            if (photoResponse.getData() != null) {
                                // The server's max count overrides the default before the adapter
                                // reads it in getItemCount.
                                maxPhotos = photoResponse.getData().getMaxCount();
                                if (photoResponse.getData().getPhoto() != null &&
                                        photoResponse.getData().getPhoto().size() > 0) {
                                    photos = photoResponse.getData().getPhoto();
                                }
                            }
                        }
                        for (int i = 0; i < photos.size(); i++) {
                            photoKeys.add(((UserPhotoResponse.UserPhoto) photos.get(i)).getKey());
                        }
                        if (pictureAdapter == null) {
                            pictureAdapter = new PictureAdapter(EditUserActivity.this);
                            picturesRecycler.setAdapter(pictureAdapter);
                        }
                    }
                });
    }

    /**
     * Binds the views and click targets, configures the photo grid with spacing and drag support,
     * and finally starts the profile request.
     */
    public void initViews() {
        appfaceImage = (ImageView) findViewById(R.id.activity_userinfo_edit_appface);
        appfaceImage.setOnClickListener(this);
        appfaceTipsView = (View) findViewById(R.id.activity_userinfo_edit_appface_tips);
        appfaceTipsView.setOnClickListener(this);
        appfaceScoreText = (TextView) findViewById(R.id.activity_userinfo_edit_appface_score);
        nameView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_name);
        birthdayView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_birthday);
        signView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_sign);
        emotionView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_emotion);
        residentView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_resident);
        languageView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_language);
        occupationView = (UserBasicInfoKVView) findViewById(R.id.activity_basic_userinfo_ubikv_occupation);
        featuresList = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_features);
        motionList = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_motion);
        foodList = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_food);
        musicList = (UserInfoRecyclerView) findViewById(R.id.activity_basic_userinfo_recycler_music);


        nameView.setOnClickListener(this);
        signView.setOnClickListener(this);
        emotionView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        residentView.setOnClickListener(this);
        languageView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        featuresList.setOnClickListener(this);
        motionList.setOnClickListener(this);
        foodList.setOnClickListener(this);
        musicList.setOnClickListener(this);

        picturesRecycler = (RecyclerView) findViewById(R.id.activity_userinfo_edit_pictures);
        ((SimpleItemAnimator) picturesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Four tiles per row; the spacing and drag rules below both rely on this grid layout.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        picturesRecycler.setLayoutManager(layoutManager);
        picturesRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Bottom gap is 5dp except on the last row, and a single row gets none. With 6
                // items and 4 spans, totalLine is (6-1)/4+1 = 2, positions 0-3 get 5dp and
                // positions 4-5 (at least (2-1)*4 = 4) get 0. Every tile gets a 5dp right gap.
                int position = parent.getChildLayoutPosition(view);
                int totalItemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
                int totalLine = totalItemCount == 0 ? 0 : ((totalItemCount - 1) / layoutManager.getSpanCount() + 1);
                boolean isFirstRow = (position / layoutManager.getSpanCount()) == 0;
                if (isFirstRow) {
                    if (totalLine > 1) {
                        outRect.bottom = ScreenUtil.dip2px(5);
                    } else {
                        outRect.bottom = ScreenUtil.dip2px(0);
                    }
                } else {
                    boolean isLastLine = (totalLine > 1 && position >= (totalLine - 1) * layoutManager.getSpanCount());
                    outRect.bottom = (isLastLine ? ScreenUtil.dip2px(0) : ScreenUtil.dip2px(5));
                }
                outRect.right = ScreenUtil.dip2px(5);
            }
        });

        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // Smallest adapter position touched by the current drag. It is reset to the start
            // position when a drag begins and lowered by each move, so clearView can rebind every
            // tile whose captured position may now be stale.
            int changedFrom;

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1);
                viewHolder.itemView.setScaleY(1);
                // Rebinds every row from the lowest index touched during the drag to the end.
                // This refreshes the positions captured by their click listeners once the drag
                // ends.
                pictureAdapter.notifyItemRangeChanged(changedFrom, pictureAdapter.getItemCount() - changedFrom);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // In the grid, photo tiles may be dragged in all four directions and the add tile
                // cannot be dragged. Swiping is never enabled, since the swipe flags are 0 in
                // every branch.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    if (viewHolder.getAdapterPosition() < photos.size()) {
                        return ItemTouchHelper.Callback.makeMovementFlags(
                                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0
                        );
                    } else {
                        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
                    }
                }
                // 禁止左右滑动相册
                return ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0
                );
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging starts from a long press on a tile, with no separate drag handle.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves the dragged item one step at a time with adjacent swaps, which shifts the
                // items in between by one. For example, moving from 0 to 2 on [A,B,C] gives
                // [B,A,C] and then [B,C,A].
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Refusing a target at or past photos.size() keeps the add tile last and stops a
                // photo from being dropped on it.
                if (toPosition >= photos.size()) {
                    return false;
                }
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(photoKeys, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(photoKeys, i, i - 1);
                    }
                }

                // The same sequence of swaps is applied to photos so that it stays aligned with
                // photoKeys at every index.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(photos, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(photos, i, i - 1);
                    }
                }

                pictureAdapter.notifyItemMoved(fromPosition, toPosition);
                // Lowest index affected during this drag; clearView rebinds from here.
                changedFrom = Math.min(changedFrom, Math.min(fromPosition, toPosition));
                modified = true;
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    changedFrom = viewHolder.getAdapterPosition();
                    viewHolder.itemView.setScaleX(0.9f);
                    viewHolder.itemView.setScaleY(0.9f);
                }
            }
        });

        touchHelper.attachToRecyclerView(picturesRecycler);

        ImageView cancelButton = (ImageView) findViewById(R.id.titlebar_cancle_btn);

        TextView confirmButton = (TextView) findViewById(R.id.titlebar_yes_btn);

        cancelButton.setOnClickListener(this);

        confirmButton.setOnClickListener(this);


        getUserInfo();

    }


    /**
     * Splits a comma-joined result into Skill entries that carry only a name; for example, "a,b"
     * gives two skills. An empty string still gives one entry with an empty name, because split
     * returns a one-element array.
     */
    public void setSkillsFromText(UserInfoRecyclerView recyclerView, String childTagText) {
        String[] music = childTagText.split(",");
        List<Skill> skills = new ArrayList<>();
        for (int i = 0; i < music.length; i++) {
            Skill skill = new Skill();
            skill.setName(music[i]);
            skills.add(skill);
        }
        recyclerView.setItems(skills);
    }

    /**
     * A null or empty list shows the view's empty state instead of setting items.
     */
    public void setRecyclerData(UserInfoRecyclerView recyclerView, List datas) {
        if (datas == null || datas.size() == 0) {
            recyclerView.showEmpty();
            return;
        }
        recyclerView.setItems(datas);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Each request code matches the
        // startActivityForResult call that opened the sub-screen, and each code reads that
        // screen's extra.
        if (resultCode == RESULT_OK) {
            // Only the first selected item is used; its path goes to the crop screen.
            if (requestCode == 188) {
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                if (result.size() > 0) {
                    LocalMedia localMedia = result.get(0);
                    startPhotoClip(localMedia.getPath());
                }
            } else if (requestCode == 191) {

                if (data != null) {
                    String newPath = data.getStringExtra("path");
                    handleCropResult(newPath);
                }

            } else if (requestCode == 9457) {
                if (data != null) {
                    intro = data.getStringExtra("intro");
                    setKVValue(signView, intro);
                }
            } else if (requestCode == 9456) {
                nickName = data.getStringExtra("nickName");
                setKVValue(nameView, nickName);
            } else if (requestCode == 9458) {
                String choiceValue = data.getStringExtra("choiceValue");
                setKVValue(languageView, choiceValue);
            } else if (requestCode == 9459) {
                String choiceValue = data.getStringExtra("choiceValue");
                setKVValue(residentView, choiceValue);
            } else if (requestCode == 9460) {
                String choiceValue = data.getStringExtra("choiceValue");
                setSkillsFromText(featuresList, choiceValue);
            } else if (requestCode == 9461) {
                String choiceValue = data.getStringExtra("choiceValue");
                setSkillsFromText(motionList, choiceValue);
            } else if (requestCode == 9462) {
                String choiceValue = data.getStringExtra("choiceValue");
                setSkillsFromText(foodList, choiceValue);
            } else if (requestCode == 9463) {
                String choiceValue = data.getStringExtra("choiceValue");
                setSkillsFromText(musicList, choiceValue);
            } else if (requestCode == 9464) {
                String choiceValue = data.getStringExtra("tradeName");
                setKVValue(occupationView, choiceValue);
            }

        }
    }

    /**
     * Shows the cropped image locally before uploading it, then shows progress until an upload
     * callback closes it. For -1 only the cover image is refreshed. A replace swaps the image URL
     * in place.
     */
    private void handleCropResult(String newPath) {
        Logger.getInstance().log("handleCrop:" + replaceMode + "," + photoIndex + "," + newPath);
        if (photoIndex == -1) {
            // 封面头像
            CommonUtils.loadImage(AppContext.get(), newPath, 0, appfaceImage);
        } else {
            if (replaceMode) {
                ((UserPhotoResponse.UserPhoto) photos.get(photoIndex)).setImg_url(newPath);
                pictureAdapter.notifyItemChanged(photoIndex);
            } else {
                // Worked case of an add with maxPhotos 5 and 4 photos: the grid has 5 tiles and
                // the add tile is at 4. After the add there are 5 photos and still 5 tiles, so the
                // add tile at 4 is removed and the new photo is inserted at the same place.
                if (photoIndex == maxPhotos - 1) {
                    pictureAdapter.notifyItemRemoved(photoIndex);
                }
                UserPhotoResponse.UserPhoto photo = new UserPhotoResponse.UserPhoto();
                photo.setImg_url(newPath);
                photos.add(photo);
                // In an add with fewer photos, for example 2 photos and the add tile at 2, the new
                // photo is inserted at 2 and the add tile shifts to 3. The range refresh rebinds
                // the tiles from photoIndex on so that their click listeners capture the new
                // positions.
                pictureAdapter.notifyItemInserted(photoIndex);
                pictureAdapter.notifyItemRangeChanged(photoIndex, pictureAdapter.getItemCount() - photoIndex);
            }
        }
        imageUploader.uploadPath(newPath);
        loading();
    }

    /**
     * Does nothing when AppRouter.checkChatAvailable(4) refuses. Otherwise it records the target
     * before the picker opens, since every later step in the chain reads these two fields.
     */
    final void startPhotoPick(int index, boolean replace) {
        if (!AppRouter.checkChatAvailable(4)) {
            return;
        }
        photoIndex = index;
        replaceMode = replace;

        openPhotoPicker();
    }

    private void openPhotoPicker() {
        PictureLauncher.pickSingleImage(this, null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the title bar, the cover image and its tips view, and each
        // basic-info field.
        switch (v.getId()) {
            case R.id.titlebar_cancle_btn:
                confirmExit();
                break;
            case R.id.titlebar_yes_btn:
                // The confirm button only contacts the server when the album changed; otherwise it
                // closes with RESULT_OK right away.
                if (modified) {
                    updatePhotoOrder();
                } else {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            case R.id.activity_userinfo_edit_appface:
                final PhotoActionDialog dialog = new PhotoActionDialog(this);
                dialog.setup(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (v.getId() == R.id.pick_image) {
                            // Index -1 with replace mode makes the pick chain treat the image as
                            // the new cover.
                            startPhotoPick(-1, true);
                        } else if (v.getId() == R.id.pick_appface_h5) {
                            openAppfaceGuide();
                        }

                    }
                });
                dialog.show();
                break;
            case R.id.activity_userinfo_edit_appface_tips:
                openAppfaceGuide();
                break;
            case R.id.activity_basic_userinfo_ubikv_name:
                Intent nickNameIntent = new Intent(this, UpdateNickNameActivity.class);
                nickNameIntent.putExtra("nickName", nickName);
                startActivityForResult(nickNameIntent, 9456);
                break;
            case R.id.activity_basic_userinfo_ubikv_sign:
                // When the verification limit is on and the user is not verified, a dialog offers
                // face verification instead of opening the signature editor.
                if (AppConfig2.getInstance().isVerifyLimitEnabled()
                        && !AppConfig2.getInstance().isVerified()) {
                    final ConfirmDialog dialog1 = new ConfirmDialog(this);
                    dialog1.setMessage(CommonUtils.getString(R.string.verify_limit_signature));
                    dialog1.setNegativeButton(CommonUtils.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });

                    dialog1.setPositiveButton(CommonUtils.getString(R.string.to_verify), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            startPersonfaceAuth();
                        }
                    });
                    dialog1.show();
                    return;
                }
                Intent intentIntro = new Intent(this, IntroduceOneselfActivity.class);
                // If defaultIntro is null, equals throws and the catch skips the "isSame" extra,
                // while the editor still opens with the intro already put.
                try {
                    intentIntro.putExtra("intro", intro);
                    intentIntro.putExtra("isSame", defaultIntro.equals(intro));
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                startActivityForResult(intentIntro, 9457);
                break;
            case R.id.activity_basic_userinfo_ubikv_birthday:
                // The picker is created once with the birthday known at that time. Its callback
                // compares the chosen date with the current birthday field and saves only a
                // different date.
                if (birthdayPicker == null) {
                    birthdayPicker = new BirthdayPicker(this, birthday, data -> {
                        if (!birthday.equals(data)) {
                            updateBirthday(data);
                        } else {
                            CommonUtils.showToast(R.string.update_none);
                        }
                    });
                }
                // The picker opens only when a birthday has been loaded.
                if (!TextUtils.isEmpty(birthday)) {
                    birthdayPicker.showPicker();
                }
                break;
            case R.id.activity_basic_userinfo_ubikv_emotion:
                if (marriagePicker == null) {
                    marriagePicker = new SingleChoiceDialog(this, (position, item) -> updateMarriage(position, item));
                }
                // The stored value is 1-based and the dialog's selection is 0-based; with no
                // marriage value bound, this passes -1.
                marriagePicker.showWithSelection(marriage - 1);
                break;
            case R.id.activity_basic_userinfo_ubikv_resident:
                Intent residentIntent = new Intent(this, UserInfoChoiceAreaActivity.class);
                startActivityForResult(residentIntent, 9459);
                break;
            case R.id.activity_basic_userinfo_ubikv_language:
                // The arguments are the choice type, the maximum number of selections, the class
                // id and the request code that onActivityResult later matches.
                startChoice(10011, 2, 0, 9458);
                break;
            case R.id.activity_basic_userinfo_recycler_features:
                startChoice(10013, 3, 0, 9460);
                break;
            case R.id.activity_basic_userinfo_recycler_motion:
                startChoice(10014, 3, 1, 9461);
                break;
            case R.id.activity_basic_userinfo_recycler_food:
                startChoice(10015, 3, 2, 9462);
                break;
            case R.id.activity_basic_userinfo_recycler_music:
                startChoice(10016, 3, 3, 9463);
                break;
            case R.id.activity_basic_userinfo_ubikv_occupation:
                ToUserRoomInfoResponse.ToUserRoom shown = AppConfig2.getInstance().getCurrentUser();
                Intent tradeIntent = new Intent(this, IndustryChoiceActivity.class);
                // Passes the current user's trade key as an int, or 0 when no user or trade is
                // stored.
                tradeIntent.putExtra("tradeid", shown == null || shown.getTrade() == null ? 0 : Integer.parseInt(shown.getTrade().getKey()));
                startActivityForResult(tradeIntent, 9464);
                break;
        }
    }

    /**
     * Opens the cover image guide page from the server in the in-app web view.
     */
    private void openAppfaceGuide() {
        Intent intent = new Intent(this, H5WebViewActivity.class);
        intent.putExtra("hall_master_data", ApiUrls.build("/h5/notice/avatar"));
        startActivity(intent);
    }

    private void startPersonfaceAuth() {
        String[] permissions;
        // From Android 11 (API 30) the storage write permission is left out of the request; older
        // versions also ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List<String> permissions) {
                try {
                    com.yanzhenjie.permission.AndPermission.with(EditUserActivity.this).runtime().setting().start(requestCode);
                } catch (Exception e) {
                    CommonUtils.showToast(R.string.permission_open_by_hand);
                }
            }

            @Override
            public void onSucceed(int requestCode, List<String> permissions) {
                // The same AppRouter.checkChatAvailable(4) check used before picking images also
                // gates the verification recording screen.
                if (!AppRouter.checkChatAvailable(4)) {
                    return;
                }
                Intent it = new Intent(EditUserActivity.this, PersonfaceAuthRecordActivity.class);
                startActivity(it);
            }
        }).checkPermission(this, 100, permissions);
    }

    /**
     * The new date is written into the field and the label only after the server returns result 1,
     * so a failed save leaves the old birthday shown.
     */
    private void updateBirthday(final String data) {
        loading();
        HashMap params = CommonUtils.newParams();
        params.put("birthday", data);
        HttpRestClient.postDefault(ApiUrls.build("/account/update_birthday"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(UpdateNameResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToastText(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    birthday = data;
                    birthdayView.setValueText(data);
                } else {
                    CommonUtils.showToastText(response.getMsg());
                }
            }
        });
    }

    /**
     * Converts the 0-based dialog position to the 1-based value sent to the server; for example,
     * position 2 sends "3" and, on success, stores marriage = 3.
     */
    private void updateMarriage(final int position, final String value) {
        loading();
        HashMap params = CommonUtils.newParams();
        params.put("marriage", (position + 1) + "");
        HttpRestClient.postDefault(ApiUrls.build("/account/update_marriage"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(UpdateNameResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        CommonUtils.showToastText(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            marriage = position + 1;
                            setKVValue(emotionView, value);
                        } else {
                            CommonUtils.showToastText(response.getMsg());
                        }
                    }
                });
    }

    /**
     * One grid tile: the image, plus an overlay that is visible only on the add tile.
     */
    public class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        View addView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.activity_edit_picture_item_icon);
            addView = itemView.findViewById(R.id.activity_edit_picture_item_add_view);
        }
    }

    /**
     * Registers an uploaded key as the new cover. On success, a session user type of 2 resets the
     * real-person state to 0 and opens the face verification screen in edit mode; in every success
     * case the score label switches to its scoring text.
     */
    private void uploadAppface(String appface) {
        HashMap params = CommonUtils.newParams();
        params.put("key", appface);
        HttpRestClient.postDefault(ApiUrls.build("/photo/uploadAppface"), new RequestParams(params),
                new FlexibleJsonResponseHandler(UserPhotoResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            if (UserSession.getInstance().getUserType() == 2) {
                                realPersonComplete = 0;
                                AppConfig2.getInstance().setRealPersonComplete(0);
                                Intent it = new Intent(EditUserActivity.this, PersonfaceAuthActivity.class);
                                it.putExtra("realpersoncomplete", 0);
                                it.putExtra("realpersonverify", 0);
                                it.putExtra("edit", true);
                                startActivity(it);
                            }
                            appfaceScoreText.setText(CommonUtils.getString(R.string.appface_scoring));
                            CommonUtils.showToast(R.string.appface_update_success);
                        } else {
                            CommonUtils.showToastText(response.getMsg());
                        }
                    }
                });
    }

    // 打开图片裁切界面
    public void startPhotoClip(String originPath) {
        // Request code 191 sends the crop result back to onActivityResult, which passes the
        // returned path on to handleCropResult.
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", originPath);
        startActivityForResult(intent, 191);
    }

    /**
     * classKey is sent as a string extra named "class_id", while the other values are sent as
     * ints.
     */
    public void startChoice(int choiceType, int maxChoice, int classKey, int requestCode) {
        Intent intent = new Intent(this, UserInfoChoiceActivity.class);
        intent.putExtra("choiceType", choiceType);
        intent.putExtra("maxChoice", maxChoice);
        intent.putExtra("class_id", "" + classKey);
        startActivityForResult(intent, requestCode);
    }


    public void setKVValue(UserBasicInfoKVView view, String value) {
        view.setValueText(value);
    }

    /**
     * Grid adapter that reads photos and maxPhotos from the activity directly. Besides the photo
     * tiles it shows a trailing add tile while there is room for more photos.
     */
    public class PictureAdapter extends RecyclerView.Adapter {

        private android.view.LayoutInflater inflater;
        private Context context;

        PictureAdapter(Context context) {
            this.context = context;
            inflater = android.view.LayoutInflater.from(context);
        }

        /**
         * The add tile always sits right after the last photo.
         */
        private boolean isAddItem(int position) {
            return position == photos.size();
        }


        /**
         * Click listeners capture the position at bind time. This is why moves, inserts and
         * deletes rebind the tiles after the change point, since otherwise a tap would act on an
         * old index.
         */
        public void bindItem(final PictureViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add tile starts an add whose target index is its own position, which
                        // equals photos.size().
                        startPhotoPick(position, false);
                    }
                });
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setTag(R.id.activity_edit_picture_item_icon, ((UserPhotoResponse.UserPhoto) photos.get(position)).getImg_url());
                CommonUtils.loadImage(AppContext.get(), ((UserPhotoResponse.UserPhoto) photos.get(position)).getImg_url(), R.drawable.shape_conrners_10_d8d8d8, holder.icon);
                holder.addView.setVisibility(View.GONE);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PhotoActionDialog dialog = new PhotoActionDialog(context);
                        dialog.setup(false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (v.getId() == R.id.pick_image) {
                                    startPhotoPick(position, true);
                                } else if (v.getId() == R.id.pick_delete) {
                                    // Delete removes the same index from both parallel lists and
                                    // then rebinds the tiles after it, so that their captured
                                    // positions move down by one.
                                    photoKeys.remove(position);
                                    photos.remove(position);
                                    pictureAdapter.notifyItemRemoved(position);
                                    pictureAdapter.notifyItemRangeChanged(position, getItemCount() - position);
                                    modified = true;
                                }

                            }
                        });
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View root = inflater.inflate(R.layout.activity_edit_picture_item, viewGroup, false);
            return new PictureViewHolder(root);
        }

        @Override
        public int getItemCount() {
            // With maxPhotos 5, 3 photos give 4 tiles (3 photos plus the add tile), and 5 photos
            // give 5 tiles with no add tile.
            return photos.size() < maxPhotos ? photos.size() + 1 : photos.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (isAddItem(position)) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PictureViewHolder) holder, position);
        }
    }

}
