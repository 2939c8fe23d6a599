/*
 * Stores the current UserData. When that data has no email and the app holds GET_ACCOUNTS, it
 * fills the email from the first device account whose name matches Android's email address
 * pattern.
 */
package vallelin.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.util.Patterns;

import java.util.regex.Pattern;

import vallelin.sdk.managers.UserDataManager;
import vallelin.sdk.model.UserData;

/**
 * Implementation of the UserDataManager interface
 */
public final class UserDataManagerImpl implements UserDataManager {
  private UserData userData;

  @Override public final UserData getUserData() {
    return userData;
  }

  @Override public final void setUserData(final UserData data) {
    // Keeps the caller's object itself, so the email filled in below is set on that same object.
    this.userData = data;
    String emailAddress = "";
    if (data.getEmail() == null
        && XappAds.getInstance().getApplicationContext().checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
      Pattern emailPattern = Patterns.EMAIL_ADDRESS;
      Account[] accounts = AccountManager.get(XappAds.getInstance().getApplicationContext()).getAccounts();
      // The first matching account in AccountManager's order wins, and later matches are ignored.
      for (Account account : accounts) {
        if (emailPattern.matcher(account.name).matches()) {
          emailAddress = account.name;
          break;
        }
      }
      // An empty result means no account name matched, so the email stays null.
      if (!emailAddress.equals("") && userData.getEmail() == null) {
        userData.setEmail(emailAddress);
      }
    }
  }
}
