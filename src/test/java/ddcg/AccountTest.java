/*
 * Logs in through the login dialog against the server rule's backend. It checks that
 * AccountManager loads coin and balance and notifies only listeners that are still registered. A
 * later refresh with a new server coin value must bring a second info update and the new coin.
 */
package ddcg;

import android.app.Activity;
import android.app.Dialog;

import com.liquid.box.R;
import com.liquid.box.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Index 0 counts accountStateChange and index 1 counts updateAccountInfo.
     */
    private final int[] changes = new int[2];
    private final int[] removedHeard = new int[1];

    @Test
    public void loginDialogLogsInAndTellsListenersThenRefreshReadsCoin() {
        AccountManager account = AccountManager.getInstance();
        AccountManager.AccountStateListener listener = new AccountManager.AccountStateListener() {
            @Override
            public void accountStateChange() {
                changes[0]++;
            }

            @Override
            public void updateAccountInfo() {
                changes[1]++;
            }
        };
        AccountManager.AccountStateListener removed = new AccountManager.AccountStateListener() {
            @Override
            public void accountStateChange() {
                removedHeard[0]++;
            }

            @Override
            public void updateAccountInfo() {
                removedHeard[0]++;
            }
        };
        account.addListener(listener);
        account.addListener(removed);
        // Added and removed at once, so it must hear nothing.
        account.removeListener(removed);
        // Set on the server before the dialog is used, so login reads these values.
        rule.server.user.coin = 2345;
        rule.server.user.balance = 6.5;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showLoginDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_login).performClick();
        // The dialog closes on the click, before the login reply arrives.
        assertFalse(dialog.isShowing());
        rule.waitFor(account::isLogin);
        assertEquals(2345, account.getCoin());
        assertEquals(6.5, account.getBalance(), 0.001);
        // One login gives exactly one of each notification.
        assertEquals(1, changes[0]);
        assertEquals(1, changes[1]);

        rule.server.user.coin = 3000;
        account.refresh();
        // Waiting on the update count, not the coin, proves the listener was told.
        rule.waitFor(() -> changes[1] == 2);
        assertEquals(3000, account.getCoin());
        assertEquals(0, removedHeard[0]);
        // The manager is a singleton, so the listener is removed to keep it from hearing later
        // tests.
        account.removeListener(listener);
    }
}
