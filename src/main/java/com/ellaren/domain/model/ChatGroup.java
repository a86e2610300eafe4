/*
 * A chat group row that ORMLite keeps in the chatgroup table through GenericDao. It also serves as
 * an IntTransform that always yields the adapter_chat_group layout id.
 */
package com.ellaren.domain.model;

import app.database.GenericDao;
import app.functional.IntTransform;

import com.ellaren.global.R;
import com.j256.ormlite.field.DatabaseField;

@com.j256.ormlite.table.DatabaseTable(tableName = "chatgroup")
public class ChatGroup extends GenericDao<ChatGroup> implements IntTransform {
    public ChatGroup() {
        super(ChatGroup.class);
    }

    /**
     * Sets id, title, topic and titleCamera; lastMessage and messageCount stay null.
     */
    public ChatGroup(int id, String title, String topic, String titleCamera){
        super(ChatGroup.class);
        this.id = id;
        this.title = title;
        this.topic = topic;
        this.titleCamera = titleCamera;
    }

    /**
     * Because allowGeneratedIdInsert is set, an id that is already assigned, for example by the
     * four-argument constructor, can be inserted instead of a generated one.
     */
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true, canBeNull = false)
    public int id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String topic;

    @DatabaseField
    public String titleCamera;

    @DatabaseField
    public String lastMessage;

    @DatabaseField
    public String messageCount;

    public int getId() {
        return this.id;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }

    public String getMessageCount() {
        return this.messageCount;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleCamera() {
        // Replaces a null titleCamera with "" and keeps it, so after the first read the field
        // itself holds "".
        if(this.titleCamera == null){
            this.titleCamera = "";
        }

        return this.titleCamera;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int apply(int value) {
        // The argument is ignored; every group uses the same row layout.
        return R.layout.adapter_chat_group;
    }
}
