/*
 * Bundles three Android resource ids for one theme's title bar, chat item and profile backgrounds.
 * Unlike the other beans it does not implement IGsonBean, and it has no no-argument constructor,
 * so it is built in code.
 */
package xyz.velrorix.android.bean;

public class ThemeBean {

    private int titleBgResId;
    private int chatItemBgResId;
    private int profileBgResId;

    /**
     *
     * @param titleBgResId  title bg res id
     * @param chatItemBgResId  chat item bg res id
     * @param profileBgResId profile bg res id
     */
    public ThemeBean(int titleBgResId, int chatItemBgResId, int profileBgResId) {
        // All three arguments are ints, so swapping two still compiles; keep the order title, chat
        // item, profile.
        this.titleBgResId = titleBgResId;
        this.chatItemBgResId = chatItemBgResId;
        this.profileBgResId = profileBgResId;
    }

    public int getTitleBgResId() {
        return titleBgResId;
    }

    public void setTitleBgResId(int titleBgResId) {
        this.titleBgResId = titleBgResId;
    }

    public int getChatItemBgResId() {
        return chatItemBgResId;
    }

    public void setChatItemBgResId(int chatItemBgResId) {
        this.chatItemBgResId = chatItemBgResId;
    }

    public int getProfileBgResId() {
        return profileBgResId;
    }

    public void setProfileBgResId(int profileBgResId) {
        this.profileBgResId = profileBgResId;
    }
}
