/*
 * Pairs a Rong UIConversation with a selection flag that is set at construction and can be changed
 * later through setSelected.
 */
package xyz.velrorix.android.custom.msg;

import io.rong.imkit.model.UIConversation;

public class ConversationHolder {
    private UIConversation conversation;

    public ConversationHolder(UIConversation conve, boolean select) {
        this.conversation = conve;
        this.selected = select;
    }

    /**
     * Field initializers run before the constructor body, so the select argument always replaces
     * this false default.
     */
    private boolean selected = false;

    public UIConversation getConversation() {
        return conversation;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
