/*
 * Describes one invitation code as Gson parses it: the code, its type and channel, three usage
 * counters and the owning account, all keyed by their snake_case field names.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.service.IGsonBean;

public class InviteCodeMasterInfoBean implements IGsonBean{


    private String invitation_code;
    /**
     * The three counters are ints that become 0 when their keys are missing. Nothing here checks
     * that the used or validated amounts stay within capacity_amount.
     */
    private int capacity_amount;
    private int validated_amount;
    private int used_amount;
    private String type;
    private String channel;
    /**
     * owner is a nested AccountBean and stays null when its key is absent.
     */
    private AccountBean owner;

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public int getCapacity_amount() {
        return capacity_amount;
    }

    public void setCapacity_amount(int capacity_amount) {
        this.capacity_amount = capacity_amount;
    }

    public int getValidated_amount() {
        return validated_amount;
    }

    public void setValidated_amount(int validated_amount) {
        this.validated_amount = validated_amount;
    }

    public int getUsed_amount() {
        return used_amount;
    }

    public void setUsed_amount(int used_amount) {
        this.used_amount = used_amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public AccountBean getOwner() {
        return owner;
    }

    public void setOwner(AccountBean owner) {
        this.owner = owner;
    }

}
