package vallelin.sdk.managers;

import vallelin.sdk.model.UserData;

/**
 * Holds the user data the SDK reads; setUserData replaces it outright.
 */
public interface UserDataManager
{
    /**
     * Returns the user data
     *
     * @return
     */
    UserData getUserData();

    /**
     * Sets the user data
     *
     * @param data
     */
    void setUserData(final UserData data);
}
