package com.zero.xbzx.ui.chatview.keyboard.data;

/**
 * One emoticon of the panel; its content is the text inserted into the input.
 */
public class EmoticonEntity {
    private final String content;

    public EmoticonEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
