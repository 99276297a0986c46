// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.NimStrings): texts the SDK uses in status-bar notices.
package com.netease.nimlib.sdk;

public class NimStrings {
    public String status_bar_multi_messages_incoming = "%d contacts sent %d messages";
    public String status_bar_image_message = "[Image]";
    public String status_bar_audio_message = "[Voice]";
    public String status_bar_custom_message = "[Custom message]";
    public String status_bar_file_message = "[File]";
    public String status_bar_location_message = "[Location]";
    public String status_bar_notification_message = "[Notification]";
    public String status_bar_ticker_text = "You have a new message";
    public String status_bar_unsupported_message = "[Unsupported message]";
    public String status_bar_video_message = "[Video]";
    public String status_bar_hidden_message_content = "You have a new message";
}
