/*
 * A feed post model that a multi-type list adapter reads, through MultiItemEntity, to choose a row
 * layout and fill it. It extends TranslateModel, so each post also carries its own translated text
 * and translate flags, and it is Serializable together with its nested types. Media comes in imgs
 * and video, both DynamicImg, and getItemType checks video before imgs. The topic object comes
 * from the JSON, while a separate transient flag records in memory whether the post was reached
 * from a topic page.
 */
package com.lanlarex.qy.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanlarex.qy.bean.http.TopiclistResponse;

import java.io.Serializable;
import java.util.List;

import io.agora.vlive.protocol.model.response.UserHonourBeanSeat;

/**
 * One feed post (JSON of /feed/dynamic/*). Its list row type follows its media: 2 video,
 * 1 one image, 3 two images, 4 three or more, 5 text only.
 */
public class Dynamic extends TranslateModel implements MultiItemEntity, Serializable {
	private String dynamic_id;
	private String uid;
	private String uname;
	private String appface;
	private int sex;
	private int level;
	private String vip_type;
	private int online;
	private int roomId;
	private String content;
	private String type;
	private String time;
	private int visible;
	private String gold;
	private int paynum;
	/**
	 * zannum, zanflg and iszan are separate fields; setting one does not update the others, so
	 * code that toggles a like must update each one its readers check.
	 */
	private int zannum;
	private int zanflg;
	private boolean iszan;
	private int commentnum;
	private int giftnum;
	private int noticeflg;
	private int is_show;
	private String show_msg;
	/**
	 * imgs may be null or empty; getItemType treats both as no images.
	 */
	private List<DynamicImg> imgs;
	/**
	 * video only counts when its url is non-null and non-empty; a video object with an empty url
	 * falls through to the image count.
	 */
	private DynamicImg video;
	private UserHonourBeanSeat honour;
	private List<DynamicComment> comments;

	public String getDynamic_id() {
		return dynamic_id;
	}

	public void setDynamic_id(String dynamic_id) {
		this.dynamic_id = dynamic_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAppface() {
		return appface;
	}

	public void setAppface(String appface) {
		this.appface = appface;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getVip_type() {
		return vip_type;
	}

	public void setVip_type(String vip_type) {
		this.vip_type = vip_type;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public int getPaynum() {
		return paynum;
	}

	public void setPaynum(int paynum) {
		this.paynum = paynum;
	}

	public int getZannum() {
		return zannum;
	}

	public void setZannum(int zannum) {
		this.zannum = zannum;
	}

	public int getZanflg() {
		return zanflg;
	}

	public void setZanflg(int zanflg) {
		this.zanflg = zanflg;
	}

	public boolean isIszan() {
		return iszan;
	}

	public void setIszan(boolean iszan) {
		this.iszan = iszan;
	}

	public int getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}

	public int getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(int giftnum) {
		this.giftnum = giftnum;
	}

	public int getNoticeflg() {
		return noticeflg;
	}

	public void setNoticeflg(int noticeflg) {
		this.noticeflg = noticeflg;
	}

	public int getIs_show() {
		return is_show;
	}

	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}

	public String getShow_msg() {
		return show_msg;
	}

	public void setShow_msg(String show_msg) {
		this.show_msg = show_msg;
	}

	public List<DynamicImg> getImgs() {
		return imgs;
	}

	public void setImgs(List<DynamicImg> imgs) {
		this.imgs = imgs;
	}

	public DynamicImg getVideo() {
		return video;
	}

	public void setVideo(DynamicImg video) {
		this.video = video;
	}

	public UserHonourBeanSeat getHonour() {
		return honour;
	}

	public void setHonour(UserHonourBeanSeat honour) {
		this.honour = honour;
	}

	public List<DynamicComment> getComments() {
		return comments;
	}

	public void setComments(List<DynamicComment> comments) {
		this.comments = comments;
	}
	/**
	 * topic may be null after parsing; setTopicTitle creates one on demand.
	 */
	private TopiclistResponse.TopicBean topic;
	/** Set when the post is opened from a topic page; not part of the JSON. */
	private transient boolean fromTopic;

	public TopiclistResponse.TopicBean getTopic() {
		return topic;
	}

	public void setTopic(TopiclistResponse.TopicBean topic) {
		this.topic = topic;
	}

	/**
	 * isTopic and setTopic(boolean) use the transient fromTopic flag, not the topic object;
	 * setTopic is overloaded, so the argument type decides which field changes. Because fromTopic
	 * is transient, Java serialization drops it and a deserialized post reads false.
	 */
	public boolean isTopic() {
		return fromTopic;
	}

	public void setTopic(boolean fromTopic) {
		this.fromTopic = fromTopic;
	}

	/**
	 * Creates an empty TopicBean first when there is none, so a title can be set on a post whose
	 * JSON had no topic; afterwards getTopic no longer returns null.
	 */
	public void setTopicTitle(String title) {
		if (topic == null) {
			topic = new TopiclistResponse.TopicBean();
		}
		topic.setTitle(title);
	}

	@Override
	public int getItemType() {
		// Video wins over images: a post with a non-empty video url is type 2 whatever imgs holds.
		if (video != null && video.getUrl() != null && video.getUrl().length() > 0) {
			return 2;
		}
		// A null imgs counts as zero, so a post with no images and no video is type 5 rather than
		// throwing.
		int count = imgs == null ? 0 : imgs.size();
		if (count == 0) {
			return 5;
		}
		// Example: 1 image gives 1, 2 images give 3, and 5 images give 4; every count of 3 or more
		// shares type 4.
		return count == 1 ? 1 : count == 2 ? 3 : 4;
	}
}
