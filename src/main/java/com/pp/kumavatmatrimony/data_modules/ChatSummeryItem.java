/*
 * Holds one chat-list entry as six strings fixed by the constructor: two member ids, a name, a
 * photo string, a message and its date. Nothing is parsed or checked, so null or empty values pass
 * straight through the getters.
 */
package com.pp.kumavatmatrimony.data_modules;

public class ChatSummeryItem {

    private String member_id;
    private String member_chatting_with;
    private String member_name;
    private String chat_message;
    private String member_profile_photos;
    private String message_date;

    /**
     * Arguments follow the field order; since all six are strings, swapping two of them still
     * compiles, so callers must keep the order exactly.
     */
    public ChatSummeryItem(String memberId, String memberChattingWith, String memberName, String chatMessage, String memberProfilePhotos, String messageDate) {
        this.member_id = memberId;
        this.member_chatting_with = memberChattingWith;
        this.member_name = memberName;
        this.chat_message = chatMessage;
        this.member_profile_photos = memberProfilePhotos;
        this.message_date = messageDate;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_chatting_with() {
        return member_chatting_with;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getChat_message() {
        return chat_message;
    }

    public String getMember_profile_photos() {
        return member_profile_photos;
    }

    public String getMessage_date() {
        return message_date;
    }
}
