/*
 * Request body with a single integer count, validated_amount, which starts at 1 unless a caller
 * changes it through the setter.
 */
package xyz.velrorix.android.service.request.account;

import xyz.velrorix.android.service.IGsonBean;

public class VerifyInviteCodeRequest implements IGsonBean {

    private int validated_amount=1;

    public int getValidated_amount() {
        return validated_amount;
    }

    public void setValidated_amount(int validated_amount) {
        this.validated_amount = validated_amount;
    }
}
