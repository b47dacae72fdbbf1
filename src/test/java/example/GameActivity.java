/*
 * A minimal game screen for ExampleRun. onCreate inits the SDK with the app key and channel, then
 * builds four buttons whose listeners call SdkManager's login, user center, pay and logout and
 * print whatever the callbacks report. The buttons are public fields so the run can click them
 * directly. The floating button is shown in onResume and removed in onPause, so it exists only
 * while this screen is in front.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.FloatingButtonHelper;
import app.sdk.SdkManager;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;

/**
 * A game's screen doing only what a game does with the SDK: init, the floating button, and four
 * buttons (sign in, user center, pay an item, sign out). What the SDK reports is printed.
 */
public class GameActivity extends Activity {

    public static final String APP_KEY = "demo-app-key";
    public static final String CHANNEL = "1";

    public Button signIn, userCenter, pay, signOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs first in onCreate, before any button exists, so no click can reach the SDK
        // ahead of it.
        SdkManager.getInstance().init(this, APP_KEY, CHANNEL);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        signIn = addButton(layout, "Sign in", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new callback is passed on each press. A later logout reports through its
                // onLogout, as LogoutTest checks.
                SdkManager.getInstance().login(GameActivity.this, new ILoginCallback() {
                    @Override
                    public void loginSuccess(String uid) {
                        System.out.println("[game] signed in, uid " + uid);
                    }

                    @Override
                    public void loginError(int code, String msg) {
                        System.out.println("[game] sign-in failed: " + code + " " + msg);
                    }

                    @Override
                    public void onLogout() {
                        System.out.println("[game] signed out");
                    }
                });
            }
        });
        userCenter = addButton(layout, "User center", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().openUserCenter(GameActivity.this);
            }
        });
        pay = addButton(layout, "Buy 100 diamonds (10.00)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time-based order id differs on each press. The amount 1000 matches the
                // label's 10.00, in hundredths, just as a balance of 1234 is shown as 12.34.
                SdkManager.getInstance().pay(GameActivity.this, "Server 1", "s1", "order-" + System.currentTimeMillis(),
                        1000, "diamond100", "100 diamonds", new IPayResultCallback() {
                            @Override
                            public void payResult(int code, String msg) {
                                System.out.println("[game] pay result: " + code + " " + msg);
                            }
                        });
            }
        });
        signOut = addButton(layout, "Sign out", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().logout();
                // After logout, getUid returns an empty string, so this line prints empty quotes.
                System.out.println("[game] uid now \"" + SdkManager.getInstance().getUid(GameActivity.this) + "\"");
            }
        });
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatingButtonHelper.getInstance(this).showButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the button on pause pairs with showButton on resume, so each return to the
        // screen adds it once.
        FloatingButtonHelper.getInstance(this).removeButton();
    }

    /**
     * Buttons are appended in call order to the vertical layout, so they stand top to bottom in
     * the order created.
     */
    private Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }
}
