/*
 * A singleton that forwards avatar lookups to AccountManager's single instance. It holds no state
 * of its own.
 */
package ddcg;

/** What the PK screens read of the player: the one account. */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    public String getAvatar() {
        return AccountManager.getInstance().getAvatar();
    }
}
