/*
 * Startup check that logs out when no account is stored or the stored account has an empty gender.
 */
package xyz.velrorix.android.startup;

import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.util2.StringUtils;

public class AccountValidationTask implements StartupTask {
    @Override
    public void run() {
        if (AccountManager.getAccount() == null || StringUtils.isEmpty(AccountManager.getAccount().getGender())) {
            AccountManager.logout();
        }
    }
}
