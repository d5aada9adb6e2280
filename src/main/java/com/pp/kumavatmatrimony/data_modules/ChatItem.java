/*
 * Holds one chat message as five strings, all set once by the constructor and never changed.
 * Nothing is parsed or checked, so ids and the date stay in whatever text form the caller passes,
 * and only the sender, text and date can be read back.
 */
package com.pp.kumavatmatrimony.data_modules;

public class ChatItem {

    private String chat_id;
    private String member_id;
    private String member_chatting_with;
    private String chat_message;
    private String message_date;

    public ChatItem(String chatId, String memberId, String memberChattingWith, String chatMessage, String messageDate) {
        this.chat_id = chatId;
        this.member_id = memberId;
        this.member_chatting_with = memberChattingWith;
        this.chat_message = chatMessage;
        this.message_date = messageDate;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getChat_message() {
        return chat_message;
    }

    public String getMessage_date() {
        return message_date;
    }
}
