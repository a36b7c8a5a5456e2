/*
 * Shared base for the user-centre tests. Before each test it starts a plain Activity, registers
 * player1 on the ServerRule server, logs in through AccountManager and sets the result as
 * UserManager's user; after each test it clears that user again. The static helpers look up views
 * by resource name through UIManager, type into EditTexts, idle the main looper and fetch dialog
 * fragments by tag. call turns a callback request into a blocking call that returns the success
 * value.
 */
package com.galratro.newui.floatview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.usercenter.UserManager;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** Base of the user-centre tests: stand-in server, a game activity with player1 logged in; view helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class UcSession {
    @Rule
    public ServerRule server = new ServerRule();
    protected Activity game;
    protected UnionUserInfo user;

    @Before
    public void logIn() {
        // A plain Activity is enough to host dialogs and to capture started intents.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        user = logIn("player1", "secret123");
    }

    /** A new account on the server, logged in and kept as UserManager's user. */
    protected UnionUserInfo logIn(String account, String password) {
        // The account must exist on the server before the login request is sent.
        server.server().addAccount(account, password);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        // The login answer supplies the id, token and account name copied into the UnionUserInfo
        // below.
        LoginResponse response = call(cb -> new AccountManager().login(game, userInfo, 1, cb));
        UnionUserInfo loggedIn = new UnionUserInfo();
        loggedIn.setUnion_user_id(response.getUnion_user_id());
        loggedIn.setAccess_token(response.getAccess_token());
        loggedIn.setUnion_user_account(response.getUnionUserAccount());
        // Set as the current user, so pages and dialogs opened later act for this account.
        UserManager.getInstance().setUserInfo(loggedIn);
        return loggedIn;
    }

    @After
    public void logOut() {
        // UserManager is a singleton that outlives the test, so the user is cleared here.
        UserManager.getInstance().setUserInfo(null);
    }

    public static <T extends View> T find(View root, String id) {
        // The id is resolved against the root's own context, so views of other activities are
        // found as well.
        return root.findViewById(UIManager.getID(root.getContext(), id));
    }

    public static <T extends View> T find(Activity activity, String id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    public static void type(View root, String id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DialogFragment dialog(Activity host, String tag) {
        // Idling first commits pending fragment transactions; the result is null when no fragment
        // has that tag, which bindPhoneThenGoesOnToCertificationAndIsNotAskedAgain expects.
        idle();
        return (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
    }

    /** Runs a request and waits for its success; a failure fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<UnionCallBack<T>> request) {
        // A one-element array lets the anonymous callback store the answer for the wait below.
        Object[] got = new Object[1];
        request.accept(new UnionCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                // A null result is stored as an empty string, so the wait below still sees that an
                // answer arrived.
                got[0] = result == null ? "" : result;
            }

            @Override
            public void onFailure(String msg) {
                // A server failure surfaces as an AssertionError carrying the server's message.
                throw new AssertionError(msg);
            }
        });
        // Polls until onSuccess has stored a value; a request that never answers ends in the
        // wait's own failure.
        Await.until("the server's answer", () -> got[0] != null);
        return (T) got[0];
    }
}
