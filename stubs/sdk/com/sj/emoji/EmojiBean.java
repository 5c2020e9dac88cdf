// Stand-in for XhsEmoticonsKeyboard's EmojiBean (com.sj.emoji): one emoji the keyboard offers.
// emoji is the text it inserts; icon is a drawable id for its picture, 0 here (no art: the keyboard
// shows the emoji text itself).
package com.sj.emoji;

public class EmojiBean {
    public int icon;
    public String emoji;

    public EmojiBean(int icon, int codePoint) {
        this.icon = icon;
        this.emoji = new String(Character.toChars(codePoint));
    }
}
