package ddcg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.liquid.box.R;

/** Every dialog of the game. */
public class DialogHelper {

    /** Sign-in: its button logs in against the server and closes the dialog. */
    public static void showLoginDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_login);
        dialog.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().login();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
