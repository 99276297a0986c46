/*
 * Runs a matching screen with a rotating circle. Each resume fetches mission info from the server;
 * the response fills a voice/video tab pair with hint texts, an online count that changes at
 * random within a range, and a list of faces that pop into six circular slots. One main-thread
 * Handler drives three chains: playNumTicker refreshes the count every 5 s, carouselTicker fills a
 * free slot every 1.2 s, and each shown face posts its own removal 6 s later. The start button
 * reads the selected tab, checks runtime permissions and posts a match request. onStop halts the
 * rotation and the count chain, and sets stopped so the carousel chain ends at its next tick.
 */
package com.lanlarex.qy.mission.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.bubbleview.BubbleTextView;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.FilterResponse;
import com.lanlarex.qy.bean.http.MissionResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.find.view.FilterDialog;
import com.yanzhenjie.permission.AndPermission;

import dd.AppContext;

import com.gyf.immersionbar.ImmersionBar;

import app.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MatchActivity extends BaseActivity implements View.OnClickListener {
   /**
    * The view that rotateAnimation spins. It is restarted in onResume and after a configuration
    * change, and cleared in onStop.
    */
   private View circleView;
   private TextView playNumText;
   /**
    * appfaceViews, circleParents, locationViews and bubbleViews are parallel arrays: index i in
    * each belongs to slot i, bound in initViews from the ids numbered i + 1.
    */
   private ImageView[] appfaceViews = new ImageView[6];
   private View[] circleParents = new View[6];
   private TextView[] locationViews = new TextView[6];
   private BubbleTextView[] bubbleViews = new BubbleTextView[6];
   /**
    * Integer indexes of free slots. All six are added in initViews; carouselTicker removes one
    * when it shows a face there, and the removal runnable posted by showGirlFace adds it back, so
    * a slot is either listed here or on screen.
    */
   private List pendingSlots = new ArrayList<>();
   /**
    * The text of the selected tab decides video or voice on start. Its tag holds the hint shown
    * under the start button.
    */
   private TextView[] tabs = new TextView[2];
   private RotateAnimation rotateAnimation;
   private TextView startTipsText;
   private View startButton;
   private View tabLine;
   /**
    * MissionGirlFace entries from the last successful load, replaced on each reload.
    */
   private List girlFaces;
   /**
    * Position in girlFaces of the next face to show. It wraps to 0 at the end and is reset on each
    * load.
    */
   private int currentIndex;
   /**
    * Sent to MissionApplyActivity as the "appface" extra after a successful match request.
    */
   private String appface;
   /**
    * Two-element range [low, high) for the displayed online count. Any other length makes
    * updatePlayNum do nothing.
    */
   private int[] onlineRange;
   /**
    * -1 until the first setupTabs call that has types. It survives reloads, so the user's choice
    * is kept when mission info is fetched again on resume.
    */
   private int selectedTab = -1;
   /**
    * Blocks a second match request while one is in flight. Both callbacks clear it.
    */
   private boolean requesting = false;
   private boolean filtering = false;
   /**
    * Set in onStop and cleared in onResume. carouselTicker checks it before doing anything.
    */
   private boolean stopped;
   /**
    * Created in onCreate and set to null in onDestroy. The null checks let late callbacks end
    * their chains instead of reposting.
    */
   private Handler handler;
   /**
    * Set by the permission success callback just before requestMatch, which maps it to the
    * request's "type" value.
    */
   private AgoraAVChatType chatType;

   /**
    * Reposts itself every 5000 ms. onResume and setupTabs remove it before posting, so only one
    * chain runs.
    */
   private Runnable playNumTicker = new Runnable() {
      @Override
      public void run() {
         updatePlayNum();
         // handler is null after onDestroy, so this check ends the chain there.
         if (MatchActivity.this.handler != null) {
            MatchActivity.this.handler.postDelayed(MatchActivity.this.playNumTicker, 5000L);
         }
      }
   };

   /**
    * Every 1200 ms, shows the next face in a random free slot. Each slot is returned 6000 ms later
    * by showGirlFace, so about 6000 / 1200 = 5 of the 6 slots are busy at any time. When stopped,
    * or once a reload leaves no faces, the chain ends without reposting, and startCarousel has to
    * restart it.
    */
   private Runnable carouselTicker = new Runnable() {
      @Override
      public void run() {
         if (stopped || girlFaces == null || girlFaces.isEmpty()) {
            return;
         }
         // If no slot is free, nothing is shown, but the ticker still reposts and waits for a
         // removal to free one.
         if (MatchActivity.this.pendingSlots.size() > 0) {
            // idx is a position in the free list, not a slot number. For example, with free slots
            // [1, 4, 5] and idx 2, slot 5 is used.
            int idx = (int) (Math.random() * MatchActivity.this.pendingSlots.size());
            int slot = (Integer) MatchActivity.this.pendingSlots.get(idx);
            MatchActivity.this.showGirlFace(slot);
            // remove(int) removes by position, so the entry picked above is the one dropped.
            MatchActivity.this.pendingSlots.remove(idx);
            // showGirlFace has already read currentIndex, so advancing afterwards keeps the order.
            // With 3 faces, the shown indexes go 0, 1, 2, 0.
            MatchActivity.this.currentIndex++;
            if (MatchActivity.this.currentIndex >= MatchActivity.this.girlFaces.size()) {
               MatchActivity.this.currentIndex = 0;
            }
         }
         MatchActivity.this.handler.postDelayed(MatchActivity.this.carouselTicker, 1200L);
      }
   };

   /**
    * Sends "type" 3 for audio and 4 otherwise. A result of 1 opens MissionApplyActivity, -10008
    * offers a pay dialog, and any other result shows the server message as a toast.
    */
   private void requestMatch() {
      if (requesting) {
         return;
      }
      requesting = true;
      HashMap params = CommonUtils.createParams();
      params.put("type", chatType == AgoraAVChatType.AUDIO ? "3" : "4");
      RequestParams rp = new RequestParams(params);
      HttpRestClient.postDefault(ApiUrls.buildUrl("/social/mission/ask"), rp,
            new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
               @Override
               public void onFailure(Throwable error) {
                  // Cleared on failure as well as success, so the next tap on start can send
                  // again.
                  requesting = false;
                  super.onFailure(error);
                  CommonUtils.showToast(R.string.fail_to_net);
               }

               @Override
               public void onSuccess(HttpBaseResponse rsp) {
                  requesting = false;
                  if (rsp.getResult() == 1) {
                     Intent intent = new Intent(MatchActivity.this, MissionApplyActivity.class);
                     intent.putExtra("appface", MatchActivity.this.appface);
                     MatchActivity.this.startActivity(intent);
                  } else if (rsp.getResult() == -10008) {
                     ConfirmDialog confirmDialog = new ConfirmDialog(MatchActivity.this);
                     confirmDialog.setCanceledOnTouchOutside(true);
                     confirmDialog.setMessage(rsp.getMsg());
                     // The pay button dismisses the dialog before AppRouter opens the pay dialog.
                     // Cancel only dismisses.
                     confirmDialog.setPositiveButton(CommonUtils.getString(R.string.pay), v -> {
                        confirmDialog.dismiss();
                        AppRouter.openPayDialog();
                     });
                     confirmDialog.setNegativeButton(CommonUtils.getString(R.string.cancel), v -> {
                        confirmDialog.dismiss();
                     });
                     confirmDialog.show();
                  } else {
                     CommonUtils.showToast(rsp.getMsg());
                  }
               }
            });
   }

   /**
    * Called from each onResume. Only a result of 1 with non-null data reaches applyMissionData, so
    * a failed load leaves the previous faces and tabs in place.
    */
   private void loadMissionInfo() {
      HashMap params = CommonUtils.createParams();
      RequestParams rp = new RequestParams(params);
      HttpRestClient.postDefault(ApiUrls.buildUrl("/social/mission/"), rp,
            new FlexibleJsonResponseHandler(MissionResponse.class) {
               @Override
               public void onFailure(Throwable error) {
                  CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
               }

               @Override
               public void onSuccess(HttpBaseResponse rsp) {
                  if (rsp.getResult() != 1) {
                     if (rsp.getResult() == -3) {
                        // If building or showing the dialog throws, the error is logged and the
                        // message falls back to a toast.
                        try {
                           ConfirmDialog confirmDialog = new ConfirmDialog(MatchActivity.this);
                           confirmDialog.setMessage(rsp.getMsg());
                           confirmDialog.setPositiveButton(CommonUtils.getString(R.string.understood), new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                 confirmDialog.dismiss();
                              }
                           });
                           confirmDialog.show();
                        } catch (Exception e) {
                           Logger.getInstance().error(e);
                           CommonUtils.showToast(rsp.getMsg());
                        }
                     } else {
                        CommonUtils.showToast(rsp.getMsg());
                     }
                  } else {
                     // The cast relies on the handler having been built with
                     // MissionResponse.class.
                     MissionResponse missionRsp = (MissionResponse) rsp;
                     if (missionRsp.getData() != null) {
                        MatchActivity.this.applyMissionData(missionRsp.getData());
                     }
                  }
               }
            });
   }

   /**
    * Hides the tabs, tab line, hint and count first, so a call with null or empty types, as from
    * initViews, leaves all of them hidden. Each entry of types fills the tab at the same index: 3
    * becomes voice with voiceTag, and anything else becomes video with videoTag.
    */
   private void setupTabs(int[] types, String videoTag, String voiceTag, int[] online) {
      tabs[0].setVisibility(View.INVISIBLE);
      tabs[1].setVisibility(View.INVISIBLE);
      tabLine.setVisibility(View.INVISIBLE);
      startTipsText.setVisibility(View.GONE);
      playNumText.setVisibility(View.INVISIBLE);
      if (types != null && types.length > 0) {
         int count = types.length;
         tabLine.setVisibility(View.VISIBLE);
         onlineRange = online;
         if (handler != null) {
            // Restarted so the count reflects the new range at once instead of after the next 5 s
            // tick.
            handler.removeCallbacks(playNumTicker);
            handler.post(playNumTicker);
         }
         for (int i = 0; i < count; i++) {
            if (types[i] == 3) {
               // 语音
               tabs[i].setText(CommonUtils.getString(R.string.voice_chat));
               if (voiceTag != null) {
                  tabs[i].setTag(voiceTag);
               }
            } else {
               // 视频
               tabs[i].setText(CommonUtils.getString(R.string.video_chat));
               if (videoTag != null) {
                  tabs[i].setTag(videoTag);
               }
            }
            tabs[i].setVisibility(View.VISIBLE);
         }
         // Keeps the earlier choice when it still fits. selectTab returns early for the same
         // index, so updateTagText is called here to show the newly loaded tag.
         if (selectedTab >= 0 && selectedTab < count) {
            selectTab(selectedTab);
            updateTagText(selectedTab);
         } else {
            // The tab of the type the caller asked for ("type" extra: 3 voice, 4 video), else the first.
            int first = count > 1 && types[1] == getIntent().getIntExtra("type", types[0]) ? 1 : 0;
            selectTab(first);
            updateTagText(first);
         }
      }
   }

   private void applyMissionData(MissionResponse.MissionData data) {
      // The faces and index are set before startCarousel, so the first tick reads the new list
      // from its start.
      girlFaces = data.getGirl_face();
      currentIndex = 0;
      appface = data.getAppface();
      onlineRange = data.getOnline();
      setupTabs(data.getType(), data.getVideo_txt(), data.getVoice_txt(), data.getOnline());
      startCarousel();
   }

   private void updatePlayNum() {
      if (onlineRange != null && onlineRange.length == 2) {
         playNumText.setVisibility(View.VISIBLE);
         Random random = new Random();
         // nextInt(n) yields 0 to n - 1, so [100, 200] gives a count from 100 to 199.
         int c = onlineRange[0] + random.nextInt(onlineRange[1] - onlineRange[0]);
         playNumText.setText(String.format(CommonUtils.getString(R.string.play_num), c));
      }
   }

   /**
    * Shows the tab's tag as the hint, or hides the hint when that tab has no tag.
    */
   private void updateTagText(int index) {
      String tagText = (String) tabs[index].getTag();
      if (tagText != null) {
         startTipsText.setText(tagText);
         startTipsText.setVisibility(View.VISIBLE);
      } else {
         startTipsText.setVisibility(View.GONE);
      }
   }

   private void selectTab(int index) {
      // A repeat tap on the selected tab does not replay the animation or change colors.
      if (selectedTab == index) {
         return;
      }
      selectedTab = index;
      // Both tabs end at the same translation, so the pair slides as one unit: 0 with the first
      // selected, -79 dp with the second. The selected tab is scaled to 1.3 and white, the other
      // to 1.0 and gray_99.
      int offsetX = ScreenUtil.dip2px(79.0F);
      if (index == 0) {
         // tab1 选中, tab2 未选中
         PropertyValuesHolder pvh0 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetX, 0.0F);
         PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F, 1.3F);
         PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F, 1.3F);
         ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(tabs[0], pvh0, pvh1, pvh2).setDuration(200L);
         anim.setInterpolator(new DecelerateInterpolator());
         anim.start();
         tabs[0].setTextColor(this.getResources().getColor(R.color.white));
         PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetX, 0.0F);
         PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3F, 1.0F);
         PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3F, 1.0F);
         ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(tabs[1], pvh3, pvh4, pvh5).setDuration(200L);
         anim2.setInterpolator(new DecelerateInterpolator());
         anim2.start();
         tabs[1].setTextColor(this.getResources().getColor(R.color.gray_99));
      } else {
         // tab2 选中, tab1 未选中
         PropertyValuesHolder pvh6 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0F, -offsetX);
         PropertyValuesHolder pvh7 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3F, 1.0F);
         PropertyValuesHolder pvh8 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3F, 1.0F);
         ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(tabs[0], pvh6, pvh7, pvh8).setDuration(200L);
         anim3.setInterpolator(new DecelerateInterpolator());
         anim3.start();
         tabs[0].setTextColor(this.getResources().getColor(R.color.gray_99));
         PropertyValuesHolder pvh9 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 1.25F, 0.0F, -offsetX);
         PropertyValuesHolder pvh10 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F, 1.3F);
         PropertyValuesHolder pvh11 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F, 1.3F);
         ObjectAnimator anim4 = ObjectAnimator.ofPropertyValuesHolder(tabs[1], pvh9, pvh10, pvh11).setDuration(200L);
         anim4.setInterpolator(new DecelerateInterpolator());
         anim4.start();
         tabs[1].setTextColor(this.getResources().getColor(R.color.white));
      }
      updateTagText(index);
   }

   /**
    * Fills the slot from girlFaces at currentIndex. A null city or intro is set to "" so a reused
    * slot does not keep the previous face's text.
    */
   private void showGirlFace(int slotIndex) {
      MissionResponse.MissionGirlFace face = (MissionResponse.MissionGirlFace)
            MatchActivity.this.girlFaces.get(currentIndex);
      CommonUtils.loadImage(AppContext.get(), face.getAppface(), 0, appfaceViews[slotIndex]);
      if (face.getCity() != null) {
         locationViews[slotIndex].setText(face.getCity());
      } else {
         locationViews[slotIndex].setText("");
      }
      if (face.getIntro() != null) {
         bubbleViews[slotIndex].setText(face.getIntro());
      } else {
         bubbleViews[slotIndex].setText("");
      }
      // The bubble stays hidden until the face is tapped, through the listener set in initViews.
      bubbleViews[slotIndex].setVisibility(View.GONE);
      circleParents[slotIndex].setVisibility(View.VISIBLE);

      PropertyValuesHolder pvh0 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0F, 1.0F);
      PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0F, 1.0F);
      // The slot grows from scale 0 to 1 over 2000 ms, a third of its 6000 ms life.
      ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(circleParents[slotIndex], pvh0, pvh1).setDuration(2000L);
      anim.setInterpolator(new LinearInterpolator());
      anim.start();

      Runnable removeRunnable = new Runnable() {
         @Override
         public void run() {
            bubbleViews[slotIndex].setVisibility(View.GONE);
            circleParents[slotIndex].setVisibility(View.GONE);
            pendingSlots.add(slotIndex);
         }
      };
      // The only place a slot returns to pendingSlots, 6000 ms after it was shown.
      handler.postDelayed(removeRunnable, 6000L);
   }

   private void checkPermissionsAndStart(boolean needVideo) {
      // Does nothing when AppRouter.checkChatAvailable(2) is false.
      if (!AppRouter.checkChatAvailable(2)) {
         return;
      }
      // Video asks for camera, microphone and storage, and voice for the same without camera. On
      // success chatType is set and requestMatch runs; on denial AndPermission opens the settings
      // screen with request code 100.
      if (needVideo) {
         new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List deniedList) {
               AndPermission.with(MatchActivity.this).runtime().setting().start(requestCode);
            }

            @Override
            public void onSucceed(int requestCode, List grantedList) {
               MatchActivity.this.chatType = AgoraAVChatType.VIDEO;
               MatchActivity.this.requestMatch();
            }
         }).checkPermission(this, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
               Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      } else {
         new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List deniedList) {
               AndPermission.with(MatchActivity.this).runtime().setting().start(requestCode);
            }

            @Override
            public void onSucceed(int requestCode, List grantedList) {
               MatchActivity.this.chatType = AgoraAVChatType.AUDIO;
               MatchActivity.this.requestMatch();
            }
         }).checkPermission(this, 100, Manifest.permission.RECORD_AUDIO,
               Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
   }

   /**
    * onResume reaches here through loadMissionInfo and applyMissionData, which is how a chain
    * ended by the stopped flag is restarted.
    */
   private void startCarousel() {
      if (girlFaces != null && girlFaces.size() != 0) {
         // keep a single ticker chain when mission info is reloaded
         handler.removeCallbacks(carouselTicker);
         handler.post(carouselTicker);
      }
   }

   private void initViews() {
      findViewById(R.id.mission_back).setOnClickListener(this);
      findViewById(R.id.mission_logs_btn).setOnClickListener(this);
      findViewById(R.id.mission_filter_btn).setOnClickListener(this);
      playNumText = findViewById(R.id.mission_circle_num);
      circleView = findViewById(R.id.mission_circle_view);
      circleParents[0] = findViewById(R.id.mission_circle_appface_parent1);
      circleParents[1] = findViewById(R.id.mission_circle_appface_parent2);
      circleParents[2] = findViewById(R.id.mission_circle_appface_parent3);
      circleParents[3] = findViewById(R.id.mission_circle_appface_parent4);
      circleParents[4] = findViewById(R.id.mission_circle_appface_parent5);
      circleParents[5] = findViewById(R.id.mission_circle_appface_parent6);
      locationViews[0] = findViewById(R.id.mission_circle_location1);
      locationViews[1] = findViewById(R.id.mission_circle_location2);
      locationViews[2] = findViewById(R.id.mission_circle_location3);
      locationViews[3] = findViewById(R.id.mission_circle_location4);
      locationViews[4] = findViewById(R.id.mission_circle_location5);
      locationViews[5] = findViewById(R.id.mission_circle_location6);
      appfaceViews[0] = findViewById(R.id.mission_circle_appface1);
      appfaceViews[1] = findViewById(R.id.mission_circle_appface2);
      appfaceViews[2] = findViewById(R.id.mission_circle_appface3);
      appfaceViews[3] = findViewById(R.id.mission_circle_appface4);
      appfaceViews[4] = findViewById(R.id.mission_circle_appface5);
      appfaceViews[5] = findViewById(R.id.mission_circle_appface6);
      bubbleViews[0] = findViewById(R.id.mission_circle_bubble1);
      bubbleViews[1] = findViewById(R.id.mission_circle_bubble2);
      bubbleViews[2] = findViewById(R.id.mission_circle_bubble3);
      bubbleViews[3] = findViewById(R.id.mission_circle_bubble4);
      bubbleViews[4] = findViewById(R.id.mission_circle_bubble5);
      bubbleViews[5] = findViewById(R.id.mission_circle_bubble6);
      // Every slot starts hidden and listed as free. Tapping a face shows its bubble until
      // showGirlFace or the removal runnable hides it again.
      for (int i = 0; i < appfaceViews.length; i++) {
         circleParents[i].setVisibility(View.GONE);
         bubbleViews[i].setVisibility(View.GONE);
         pendingSlots.add(i);
         final int idx = i;
         appfaceViews[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bubbleViews[idx].setVisibility(View.VISIBLE);
            }
         });
      }
      startButton = findViewById(R.id.mission_start_btn);
      startButton.setOnClickListener(this);
      startTipsText = findViewById(R.id.mission_start_btn_tips);
      tabs[0] = findViewById(R.id.mission_tab1);
      tabs[1] = findViewById(R.id.mission_tab2);
      tabLine = findViewById(R.id.mission_tab_line);
      tabs[0].setOnClickListener(this);
      tabs[1].setOnClickListener(this);
      // Hides the tab UI until mission data arrives.
      setupTabs(null, null, null, null);
   }

   @Override
   protected void initImmersionBar() {
      ImmersionBar.with(this).statusBarDarkFont(false, 0.2F).init();
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.mission_back:
            finish();
            break;
         case R.id.mission_filter_btn:
            // Both a fast double click and a request already in flight are ignored. filtering is
            // cleared after either outcome.
            if (DoubleUtils.isFastDoubleClick() || filtering) {
               return;
            }
            filtering = true;
            HashMap params = CommonUtils.createParams();
            RequestParams rp = new RequestParams(params);
            HttpRestClient.postDefault(ApiUrls.buildUrl("/live/videopa/getCfg"), rp,
                  new FlexibleJsonResponseHandler(FilterResponse.class) {
                     @Override
                     public void onFailure(Throwable error) {
                        filtering = false;
                        CommonUtils.showToast(R.string.fail_to_net);
                     }

                     @Override
                     public void onSuccess(HttpBaseResponse rsp) {
                        FilterResponse filterRsp = (FilterResponse) rsp;
                        if (filterRsp.getResult() == 1) {
                           new FilterDialog(MatchActivity.this, false, filterRsp.getData()).show();
                        } else {
                           CommonUtils.showToast(filterRsp.getMsg());
                        }
                        filtering = false;
                     }
                  });
            break;
         case R.id.mission_logs_btn:
            startActivity(new Intent(this, MissionLogsActivity.class));
            break;
         case R.id.mission_start_btn:
            // Nothing happens while no tab is selected (-1). Video is chosen only when the tab
            // text equals the video_chat string, and voice otherwise.
            if (selectedTab >= 0 && selectedTab < tabs.length) {
               String hasVideo = CommonUtils.getString(R.string.video_chat);
               if (tabs[selectedTab].getText().toString().equals(hasVideo)) {
                  checkPermissionsAndStart(true);
               } else {
                  checkPermissionsAndStart(false);
               }
            }
            break;
         case R.id.mission_tab1:
            selectTab(0);
            break;
         case R.id.mission_tab2:
            selectTab(1);
            break;
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Restarts the spin only if it had already started, so a configuration change while stopped
      // does not start it.
      if (rotateAnimation != null && circleView != null && rotateAnimation.hasStarted()) {
         circleView.clearAnimation();
         circleView.startAnimation(rotateAnimation);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_match);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // Created before onResume, which posts the count ticker on it.
      handler = new Handler();
      initViews();
      // Type 1 is Animation.RELATIVE_TO_SELF, so the pivot is the view's center. One turn takes 40
      // s, and a repeat count of -1 means it repeats without end.
      rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
      LinearInterpolator linearInterpolator = new LinearInterpolator();
      rotateAnimation.setInterpolator(linearInterpolator);
      rotateAnimation.setDuration(40000L);
      rotateAnimation.setRepeatCount(-1);
      rotateAnimation.setFillAfter(false);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (handler != null) {
         handler.removeCallbacks(carouselTicker);
         // With handler null, playNumTicker stops reposting at its next run, and the null checks
         // in onResume and onStop skip it.
         handler = null;
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Cleared before loadMissionInfo so the carousel restarted by its response is not ended at
      // once.
      stopped = false;
      if (rotateAnimation != null && circleView != null) {
         circleView.clearAnimation();
         circleView.startAnimation(rotateAnimation);
      }
      loadMissionInfo();
      if (handler != null) {
         handler.removeCallbacks(playNumTicker);
         handler.post(playNumTicker);
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      // carouselTicker sees this on its next run and returns without reposting. Faces already
      // shown still hide after their 6000 ms.
      stopped = true;
      if (circleView != null) {
         circleView.clearAnimation();
      }
      if (rotateAnimation != null) {
         rotateAnimation.cancel();
      }
      if (handler != null) {
         handler.removeCallbacks(playNumTicker);
      }
   }
}
