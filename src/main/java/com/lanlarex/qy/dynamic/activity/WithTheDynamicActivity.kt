/*
 * Lets the user compose a feed post with text, up to nine images or a single video, an optional
 * topic, a visibility choice and an optional reward amount, then uploads the media and submits the
 * post. Picker results come back through onActivityResult into the adapter built over mediaList,
 * which keeps a blank trailing "add" cell while there is room. Publishing runs startUpload, then
 * uploadMedia: a video goes straight to the uploader, while images are first compressed off the
 * main thread by UploadCompressTask and come back through onCompressed. When the uploader reports
 * all files done, submitDynamic posts the form, returns the created post as the result and
 * finishes.
 */
package com.lanlarex.qy.dynamic.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.loopj.android.http.RequestParams
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.utils.DoubleUtils
import com.netease.nim.uikit.common.util.string.StringUtil
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.RootActivity
import com.lanlarex.qy.base.view.dialog.LoadingDialog
import com.lanlarex.qy.bean.http.dynamic.DynamicDetailResponse
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.helper.picture.PicturePreview
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.dynamic.adapter.ImgAdapter
import com.lanlarex.qy.me.view.MyItemLayout
import executor.AsyncExecutor
import app.core.Logger
import app.route.AppRouter
import session.UserSession
import task.CompressTask
import tips.TipsDialog
import result.ImageUploader
import result.UploadListener
import app.util.CommonUtils
import app.util.FileUtil2
import app.util.TopicNavigator
import dialog.VisibilityListener
import dialog.WheelPickerDialog
import com.luck.picture.lib.compress.Luban
import java.io.File
import java.io.IOException
import java.util.ArrayList

class WithTheDynamicActivity : RootActivity(), View.OnClickListener, VisibilityListener {
	/**
	 * Upper bound on grid entries; refreshImageView stops appending the add cell once the list
	 * holds this many.
	 */
	private val maxImages = 9
	/**
	 * Limit on the text length as measured by StringUtil.counterChars in the text watcher, not on
	 * the raw String length.
	 */
	private val maxLength = 280
	private val maxLines = 10
	/**
	 * Picker mode: -1 before any choice, 2 for images, 3 for video; it also decides how taps on
	 * grid items behave.
	 */
	private var mediaMode: Int = -1
	/**
	 * Handed to ImgAdapter as its data, and the rest of the class reads it after adapter edits
	 * such as addData, remove and replaceData.
	 */
	private val mediaList: MutableList<com.luck.picture.lib.entity.LocalMedia> = ArrayList()

	private lateinit var topBack: RelativeLayout
	private lateinit var topTitle: TextView
	private lateinit var okBtn: TextView
	private lateinit var publicTips: TextView
	private lateinit var settingsTopic: MyItemLayout
	private lateinit var settingsWhoCanSee: MyItemLayout
	private lateinit var tvTopic: TextView
	private lateinit var imgDel: ImageView
	private lateinit var linSelect: LinearLayout
	private lateinit var linPicture: LinearLayout
	private lateinit var linVideo: LinearLayout
	private var linRewark: LinearLayout? = null
	private var edRewark: EditText? = null
    private var rewardIcon: ImageView? = null
	private var rewardChecked = false

    private lateinit var recyclerView: RecyclerView
	private lateinit var imgsAdapter: ImgAdapter
	private lateinit var contentEdit: EditText

	private lateinit var seeList: List<String>
	private var loadingDialog: LoadingDialog? = null

	/**
	 * Sent as the "visible" form field; replaced by the value the wheel picker reports in
	 * onSelected.
	 */
	private var visibility = 2
	/**
	 * "0" means no topic; clearTopic and submitDynamic both fall back to it.
	 */
	private var topicId = "0"
	private var topicTitle = ""
	/**
	 * Created once on the first publish and reused, so its media type set in startUpload carries
	 * into submitDynamic.
	 */
	private var uploader: ImageUploader? = null

	// Keeps an empty trailing item as the "add" cell while there is room for more images
	private fun refreshImageView() {
		// An empty list shows the picker row and hides the grid and the reward row. With maxImages
		// or more entries no "add" cell is appended.
		if (mediaList.isEmpty()) {
			linSelect.visibility = View.VISIBLE
			recyclerView.visibility = View.GONE
			linRewark?.visibility = View.GONE
		} else if (mediaList.size < maxImages && !TextUtils.isEmpty(mediaList[mediaList.size - 1].path)) {
			imgsAdapter.addData(com.luck.picture.lib.entity.LocalMedia())
		} else if (mediaList.size == 1) {
			imgsAdapter.remove(0)
			linSelect.visibility = View.VISIBLE
			recyclerView.visibility = View.GONE
			linRewark?.visibility = View.GONE
		}
	}

	private fun submitDynamic(list: List<String>) {
		loading()

		val map = CommonUtils.newParams()
		// Falls back to "pic" when no uploader exists yet.
		val mediaType = uploader?.getMediaType() ?: "pic"
        map["type"] = mediaType
        map["content"] = contentEdit.text.toString()
        map["topicId"] = if (TextUtils.isEmpty(topicId)) "0" else topicId

		if ("pic" == mediaType) {
			val sb = StringBuilder()
			for (str in list) {
				sb.append(str).append("|")
			}
            // The loop leaves a trailing "|", which the substring trims: ["a", "b"] builds "a|b|"
            // and sends "a|b".
            map["imgs"] = sb.substring(0, sb.length - 1)
			// The reward is only checked here, after the upload has finished, so an empty amount
			// stops the submission but not the upload.
			if (rewardChecked) {
				if (TextUtils.isEmpty(edRewark?.text.toString())) {
					CommonUtils.showToast(getString(R.string.dynamic_public_species_hint))
					hideLoading()
					return
				} else {
                    map["gold"] = edRewark?.text.toString()
				}
			}
		} else {
            // A video post carries only the first uploaded path.
            map["video"] = list[0]
		}

        map["visible"] = visibility.toString() + ""

        val params = RequestParams(map)
		HttpRestClient.postDefault(ApiUrls.url("/feed/dynamic/add"), params,
			object : FlexibleJsonResponseHandler(DynamicDetailResponse::class.java) {
				override fun onFailure(throwable: Throwable) {
					hideLoading()
					CommonUtils.showToast(getString(R.string.fail_to_net))
				}

				override fun onSuccess(response: HttpBaseResponse) {
					hideLoading()
					// A result of 1 is treated as success; any other value shows the server's
					// message and keeps the screen open.
					if (response.result == 1) {
						CommonUtils.showToast(CommonUtils.getStr((R.string.published)))
						val detailResponse = response as DynamicDetailResponse
						val intent = Intent()
						// The created post goes back to the caller under "dynamic" before the
						// screen finishes.
						intent.putExtra("dynamic", detailResponse.data)
						setResult(Activity.RESULT_OK, intent)
						finish()
					} else {
						CommonUtils.showToast(response.msg)
					}
				}
			})
	}

	// Copy of the selected media without the trailing empty "add" cell
	private fun getPendingMedia(): List<com.luck.picture.lib.entity.LocalMedia> {
		// Working on a copy leaves mediaList and the grid untouched when the blank cell is
		// removed.
		val images: List<com.luck.picture.lib.entity.LocalMedia> = ArrayList(mediaList)
		val size = images.size
		if (size > 0 && TextUtils.isEmpty(images[size - 1].path)) {
			return images - images[size - 1]
		}
		return images
	}

	private fun compressAndUpload(images: List<com.luck.picture.lib.entity.LocalMedia>, totalSize: Int) {
		// The task holds this activity so it can hand the compressed files back to onCompressed.
		val compressTask: CompressTask<Any?, Any?> = UploadCompressTask(images, this@WithTheDynamicActivity, totalSize)
		AsyncExecutor.execute(compressTask)
	}

	private fun showUploadDialog() {
		// Built lazily and reused, so later progress and dismiss calls act on the same dialog.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog(this)
		}
		loadingDialog!!.show(CommonUtils.getStr(R.string.uploading))
	}

	private fun uploadMedia(totalSize: Int) {
		if (mediaList.isEmpty()) return

		// A single entry is handled only when it is a video. In video mode refreshImageView is
		// skipped, so the video stays alone, while one picked image normally has the blank cell
		// after it and reaches the image branch.
		if (mediaList.size == 1) {
			val type = mediaList[0].mimeType
			if (type.startsWith("video")) {
				val paths = ArrayList<String>()
				for (media in mediaList) {
					val path = media.path
					if (!TextUtils.isEmpty(path)) {
						paths.add(path)
					}
				}
				uploader!!.uploadMultiple(paths, totalSize)
			}
		} else {
			val images = ArrayList<com.luck.picture.lib.entity.LocalMedia>()
			for (media in mediaList) {
				// The picker's LocalMedia has no default type, so the blank cell's is null.
				val type = media.mimeType ?: ""
				// The blank add cell is filtered out here by its empty type and path, so only real
				// images are compressed.
				if (type.startsWith("image") && !TextUtils.isEmpty(media.path)) {
					images.add(media)
				}
			}
			compressAndUpload(images, totalSize)
		}
	}

	private fun openPictureSelect(type: Int) {
        // Passes the current picks without the add cell so the picker can start from them.
        AppRouter.openRePictureSelect(this, true, type, getPendingMedia())
	}

	private fun startUpload() {
		if (mediaList.isEmpty()) {
			CommonUtils.showToastRes(R.string.please_select)
			return
		}

		showUploadDialog()
		if (uploader == null) {
			// Progress updates the dialog; the finished path list goes straight to submitDynamic,
			// and failure only closes the dialog.
			uploader = ImageUploader(object : UploadListener() {
				override fun onProgress(progress: Int) {
					loadingDialog!!.setProgress(progress)
				}

				override fun onAllUploaded(paths: List<String>) {
					loadingDialog!!.setProgress(100)
					dismissLoading()
					Log.e("start ", "start onUploadSuccess " + System.currentTimeMillis())
					submitDynamic(paths)
				}

				override fun onFailure() {
					dismissLoading()
					CommonUtils.showToastRes(R.string.commit_fail)
				}
			})
		}

		val mediaSize = mediaList.size
		var totalSize = 0
		for (i in 0 until mediaSize) {
			try {
				val media = mediaList[i]
				// The first entry sets the upload type for the whole batch, since a post holds
				// either images or one video.
				if (i == 0) {
					if (media.mimeType.startsWith("video")) {
						uploader!!.setVideoType()
					} else {
						uploader!!.setPhotoType()
					}
				}
				val path = media.path
				if (!TextUtils.isEmpty(path)) {
					// totalSize is the sum of the byte counts of all real files, blank paths
					// skipped; it is passed on to the uploader.
					totalSize += (FileUtil2.readFileBytes(path)?.size ?: 0)
				}
			} catch (e: Exception) {
				CommonUtils.showToastRes(R.string.file_read_fail)
				Logger.get().logError(e)
				dismissLoading()
				return
			}
		}
		uploadMedia(totalSize)
	}

	fun dismissLoading() {
		loadingDialog?.dismiss()
	}

	/**
	 * Nested class rather than inner, so it reaches the screen only through the activity reference
	 * it is given.
	 */
	class UploadCompressTask(
		private val images: List<com.luck.picture.lib.entity.LocalMedia>,
		private val activity: WithTheDynamicActivity,
		private val totalSize: Int
	) : CompressTask<Any?, Any?>(images) {
		override fun onPostExecute(result: Any?) {
			@Suppress("UNCHECKED_CAST")
			val files = result as List<File>?
			onCompressed(files)
		}

		@Throws(IOException::class)
		override fun doInBackground(file: Any?): Any {
			// Casts the task argument back to the media list it was built with.
			@Suppress("UNCHECKED_CAST")
			val list = file as List<com.luck.picture.lib.entity.LocalMedia>
			return compressImages(list)
		}

		@Throws(IOException::class)
		fun compressImages(images: List<com.luck.picture.lib.entity.LocalMedia>): List<File> {
			// With Luban, ignoreBy(45) skips compressing files below about 45 KB; an empty list
			// replaces a null result.
			val result = Luban.with(activity)
				.ignoreBy(45)
				.loadLocalMedia(images).get()
			return result ?: ArrayList()
		}

		fun onCompressed(list: List<File>?) {
			// A null result means compression failed: the upload is skipped and the dialog closed.
			if (list != null) {
				activity.onCompressed(images, list, totalSize)
			} else {
				activity.dismissLoading()
				CommonUtils.showToastRes(R.string.commit_fail)
			}
		}
	}

	fun onCompressed(
		images: List<com.luck.picture.lib.entity.LocalMedia>,
		files: List<File>,
		totalSize: Int
	) {
		// Compressed files are matched to images by index, and only when the counts agree;
		// otherwise each image keeps whatever compressPath it already had.
		if (files.size == images.size) {
			for (i in images.indices) {
				var path = files[i].path
				val media = images[i]
				val http = PictureMimeType.isHasHttp(path)
				// An http path is treated as remote: the image is marked not compressed and its
				// compressPath is cleared, so it is left out of the upload list below.
				val isRemote = !TextUtils.isEmpty(path) && http
				media.isCompressed = !isRemote
				if (isRemote) {
					path = ""
				}
				media.compressPath = path
			}
		}

		// Only non-empty compressPaths are uploaded; for example, three images of which one had a
		// remote path yield two upload paths.
		val paths = ArrayList<String>()
		for (media in images) {
			val path = media.compressPath
			if (!TextUtils.isEmpty(path)) {
				paths.add(path)
			}
		}
		uploader!!.uploadMultiple(paths, totalSize)
	}

	fun initViews() {
		topBack = findViewById(R.id.top_back)!!
		topTitle = findViewById(R.id.top_title)!!
		okBtn = findViewById(R.id.top_right_text_btn)!!
		contentEdit = findViewById(R.id.etContent)!!
		contentEdit.setFocusable(true)
		contentEdit.setFocusableInTouchMode(true)
		publicTips = findViewById(R.id.publicTips)!!
		settingsWhoCanSee = findViewById(R.id.settingsWhoCanSee)!!
		settingsTopic = findViewById(R.id.settingsTopic)!!
		linSelect = findViewById(R.id.linSelect)!!
		linPicture = findViewById(R.id.linPicture)!!
		linVideo = findViewById(R.id.linVideo)!!
		tvTopic = findViewById(R.id.tvTopic)!!
		imgDel = findViewById(R.id.imgDel)!!
		linRewark = findViewById(R.id.linear_rewark)!!
		rewardIcon = findViewById(R.id.options_item_icon)!!
		edRewark = findViewById(R.id.ed_rewark)!!
		edRewark?.setFocusable(true)
		edRewark?.setFocusableInTouchMode(true)

		okBtn.visibility = View.VISIBLE
		okBtn.text = CommonUtils.getStr((R.string.finish))
		recyclerView = findViewById(R.id.recyclerView)!!
		topTitle.text = CommonUtils.getStr(R.string.new_moment)
		okBtn.setOnClickListener(this)
		imgDel.setOnClickListener(this)
		publicTips.setOnClickListener(this)
		topBack.setOnClickListener(this)
		settingsWhoCanSee.setOnClickListener(this)
		linPicture.setOnClickListener(this)
		linVideo.setOnClickListener(this)
		settingsWhoCanSee.setTextTitle(getString(R.string.who_see))
		settingsWhoCanSee.setTextRightContent(CommonUtils.getStr(R.string.everyone_can_see))
		settingsTopic.setTextTitle(getString(R.string.add_topic_square))
		// topicTitle is already filled from the intent in onCreate, so a preset topic shows as
		// soon as the views exist.
		if (!TextUtils.isEmpty(topicTitle)) {
			showTopic(topicTitle)
		} else {
			settingsTopic.setTextRightContent(getString(R.string.topic_square_select))
		}
		settingsTopic.setOnClickListener {
			TopicNavigator.openTopicSelect(this)
		}
		val manager = GridLayoutManager(this, 3)
		recyclerView.layoutManager = manager
		val dynamicPublicGridViewItemClick = com.chad.library.adapter.base.listener.OnItemClickListener { adapter, view, position ->
			if (mediaList.size > 0) {
				if (mediaMode == 2) {
					if (TextUtils.isEmpty(mediaList[position].path)) {
						openPictureSelect(mediaMode)
					} else {
						PicturePreview.previewExternal(
							this@WithTheDynamicActivity,
							position,
							getPendingMedia()
						)
					}
				} else {
					if (mediaMode == 3) {
						PicturePreview.playVideo(
							this@WithTheDynamicActivity,
							mediaList[position].path
						)
					}
				}
			}
		}


		imgsAdapter = ImgAdapter(R.layout.dynamic_public_img_item, mediaList)
		// After a delete, refreshImageView either adds a fresh add cell or, if only the blank cell
		// is left, restores the picker row.
		imgsAdapter.setOnItemChildClickListener { adapter, view, position ->
			if (view.id == R.id.dynamic_public_img_item_del) {
				imgsAdapter.remove(position)
				refreshImageView()
			}
		}

		imgsAdapter.setOnItemClickListener(dynamicPublicGridViewItemClick)
		imgsAdapter.setAnimationWithDefault(com.chad.library.adapter.base.BaseQuickAdapter.AnimationType.ScaleIn)
		recyclerView.adapter = imgsAdapter
		contentEdit.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable) {
				// The watcher detaches while it edits the text, since setText and delete would
				// otherwise call it again from within itself.
				contentEdit.removeTextChangedListener(this)
				if (contentEdit.lineCount > maxLines) {
					val asString = s.toString()
					val selectionStart = contentEdit.selectionStart
					// Beyond maxLines, the character just before a collapsed cursor is removed, or
					// else the last character. For example, with "abc" and the cursor at 2 the
					// result is "ac".
					val newStr = if (selectionStart == contentEdit.selectionEnd && selectionStart < asString.length && selectionStart >= 1) {
						asString.substring(0, selectionStart - 1) + asString.substring(selectionStart)
					} else {
						asString.substring(0, s.length - 1)
					}
					contentEdit.setText(newStr)
					contentEdit.setSelection(contentEdit.text.length)
					CommonUtils.showToast(CommonUtils.getStr(R.string.word_limit_reached))
				} else {
					var length = contentEdit.selectionEnd
					var limited = false
					// Deletes one character before the cursor at a time until the counted length
					// is within maxLength or the cursor reaches 0, showing the toast only once.
					while (StringUtil.counterChars(s.toString()) > maxLength && length > 0) {
						if (!limited) {
							limited = true
							CommonUtils.showToast(CommonUtils.getStr(R.string.word_limit_reached))
						}
						s.delete(length - 1, length)
						length--
					}
					contentEdit.setSelection(length)
				}
				contentEdit.addTextChangedListener(this)
			}
		})

		rewardIcon?.setOnClickListener {
			// Only the flag and the icon change here; the flag is read when the post is submitted.
			rewardChecked = !rewardChecked
			if (rewardChecked) {
				rewardIcon?.setImageResource(R.drawable.choice_icon)
			} else {
                rewardIcon?.setImageResource(R.drawable.shape_oval_1_d8d8d8)
			}
		}
	}

	fun pickImage() {
		mediaMode = 2
		// The picker opens with no preselection, so a new choice replaces the current media.
		AppRouter.openRePictureSelect(this, true, 2, null)
	}

	fun pickVideo() {
		mediaMode = 3
		AppRouter.openRePictureSelect(this, true, 3, null)
	}

	fun clearTopic() {
		topicId = "0"
		topicTitle = ""
		tvTopic.visibility = View.GONE
		imgDel.visibility = View.GONE
		settingsTopic.setTextRightContent(getString(R.string.topic_square_select))
	}

	fun showTopic(topic: String) {
		tvTopic.visibility = View.VISIBLE
		imgDel.visibility = View.VISIBLE
		tvTopic.text = "#$topic"
		settingsTopic.setTextRightContent("")
	}

	fun showWhoSeeDialog(id: Int) {
		// The options are reloaded from resources each time the dialog opens.
		seeList = resources.getStringArray(R.array.default_array_see).toList()
		val dialog = WheelPickerDialog(this)
        dialog.setupItems(seeList, id, R.drawable.shape_rect_corners_28000000, this)
        dialog.show()
	}

	fun showTips() {
		TipsDialog(this).show()
	}

	fun publish() {
		Log.e("start ", "start upLoading " + System.currentTimeMillis())
		// Repeated quick taps are ignored, so one publish does not start two uploads.
		if (DoubleUtils.isFastDoubleClick()) return
		if (mediaList.isNotEmpty()) {
			startUpload()
		} else {
			CommonUtils.showToast(CommonUtils.getStr(R.string.new_moment_not_select))
		}
	}

	override fun onSelected(position: Int, data: Int, tips: String) {
		// The chosen value replaces the visibility sent with the post, and its label is shown on
		// the row.
		this@WithTheDynamicActivity.visibility = data
		settingsWhoCanSee.setTextRightContent(tips)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				// 101 is the media picker result: the grid replaces the picker row, and the reward
				// row is offered only to users of type 2.
				101 -> {
					linSelect.visibility = View.GONE
					recyclerView.visibility = View.VISIBLE
					if (UserSession.get().userType == 2) {
						linRewark?.visibility = View.VISIBLE
					}
					if (data != null) {
                        @Suppress("UNCHECKED_CAST")
                        val list = data.getSerializableExtra("media_list") as List<com.luck.picture.lib.entity.LocalMedia>
                        Log.e("request_code", "request_code list   " + list.size)
						imgsAdapter.replaceData(list)
						// Video mode gets no add cell, and the reward row is hidden again.
						if (mediaMode != 3) {
							refreshImageView()
						} else {
							linRewark?.visibility = View.GONE
						}
					}
				}
				// 1 is the topic selection result, carrying the topic id under "topid" and its
				// title under "title".
				1 -> {
					this@WithTheDynamicActivity.topicId = data!!.getStringExtra("topid")!!
					this@WithTheDynamicActivity.topicTitle = data.getStringExtra("title")!!
					showTopic(this@WithTheDynamicActivity.topicTitle)
				}
			}
		}
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.top_right_text_btn -> publish()
			R.id.publicTips -> showTips()
			R.id.settingsWhoCanSee -> showWhoSeeDialog(R.id.settingsWhoCanSee)
			R.id.top_back -> finish()
			R.id.linPicture -> pickImage()
			R.id.linVideo -> pickVideo()
			R.id.imgDel -> clearTopic()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.activity_dynamic_whitthedynamic)
		// The topic must be read before initViews, which shows it if a title is present.
		topicId = if (TextUtils.isEmpty(intent.getStringExtra("topicID"))) "0" else intent.getStringExtra("topicID")!!
		topicTitle = if (TextUtils.isEmpty(intent.getStringExtra("topicTitle"))) "" else intent.getStringExtra("topicTitle")!!
		initViews()
	}
}
