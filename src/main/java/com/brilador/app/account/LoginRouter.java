/*
 * Decides which screen follows an app launch, a return from the background and the gesture-setup
 * prompt, using a static session flag and values stored in AppPreferences. A single shared
 * instance counts started screens, and when that count goes from zero to one, routeAfterLogin
 * runs. routeAfterLogin reads the home-key flag, the stored session id and the gesture and
 * fingerprint settings to open GestureLoginActivity or PJHLoginActivity, then sets the flag back
 * to 0. Without a session, routeOnLaunch and showGestureSetupDialog send the user to MainActivity.
 * Methods that finish a screen or read its intent cast the Context to Activity, so callers must
 * pass an Activity.
 */
package com.brilador.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.brilador.app.MainActivity;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.utils.AppPreferences;

public class LoginRouter {

    /**
     * Created lazily by getInstance. Because it is static, the started-screen count below is
     * shared by every screen for the life of the process.
     */
    public static LoginRouter instance;
    private Context appContext;

    public static LoginRouter getInstance(){
           if(instance == null){
            instance = new LoginRouter();
        }
        return instance;
    }

    /**
     * Starts false, so until it is set, every routing method treats the user as having no session.
     */
    private static boolean sessionActive = false;

    public static boolean isSessionActive(){
        return sessionActive;
    }

    /**
     * Set by LoginManager.login when a session starts.
     */
    public static void setSessionActive(boolean active){
        sessionActive = active;
    }

    /**
     * The base screens count themselves in onStart and onStop. When the last one stops without
     * finishing or changing configuration, the app has gone to the background (homekey 1); when
     * one starts again, routeAfterLogin picks the lock screen.
     */
    private int startedScreens = 0;

    /**
     * Only the step from zero to one started screen triggers routing. When moving between screens
     * of the app, the next one starts before the previous one stops, so the count never drops to
     * zero and the lock is not re-checked.
     */
    public void onScreenStarted(Context context){
        startedScreens++;
        if(startedScreens == 1){
            routeAfterLogin(context);
        }
    }

    public void onScreenStopped(Context context){
        startedScreens--;
        // A screen that is finishing or rotating does not count as leaving the app, so closing or
        // rotating the last screen leaves the home-key flag untouched.
        if(startedScreens == 0 && !((Activity)context).isFinishing() && !((Activity)context).isChangingConfigurations()){
            AppPreferences.getInstance(context).setHomekey(1);
        }
    }



    /**
     * With a session, a gesture setting of 1 opens GestureLoginActivity with type 2 and a setting
     * of 0 opens MainActivity. Any other value starts nothing and leaves the launching screen
     * open.
     */
    public void routeOnLaunch(Context context){
        if(!sessionActive){
            Intent intent = new Intent(context,MainActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();
        } else {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            int gestureSetting = appPreferences.getOpenStartGesture();
            appPreferences.getOpenStartFingerPrint();
            if(gestureSetting == 1){
                Intent intent= new Intent(context,GestureLoginActivity.class);
                intent.putExtra("type", 2);
                context.startActivity(intent );
                ((Activity)context).finish();
                return;
            }
            if(gestureSetting ==0){
                Intent intent = new Intent(context,MainActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
                return;
            }
        }
    }

    /**
     * Shows a lock screen only when a session is active, the home-key flag is 1 and a session id
     * is stored. Example: gesture 1 and fingerprint 0 open GestureLoginActivity with type 2 and
     * pageType 1. When both settings are 0, nothing opens.
     */
    public void routeAfterLogin(Context context){
        if(sessionActive){

            AppPreferences appPreferences = AppPreferences.getInstance(context);
            String password;
            int comeHome = AppPreferences.getInstance(context.getApplicationContext()).getHomekey();
            String sessionId = AppPreferences.getInstance(context.getApplicationContext()).getSessionId();
            if(comeHome==1&&!TextUtils.isEmpty(sessionId)){
            int gestureSetting = appPreferences.getOpenStartGesture();
            int fingerprintSetting = appPreferences.getOpenStartFingerPrint();
            if(gestureSetting ==1&&fingerprintSetting==1){
                password =AppPreferences.getInstance(context.getApplicationContext()).getGesturePassword();
                // With both settings on but no gesture password saved, the user goes to
                // PJHLoginActivity instead of a gesture screen that has nothing to check against.
                if(password==null||"".equals(password)){
                    Intent intent = new Intent(context, PJHLoginActivity.class);
                    intent.putExtra("type", 2);
                    context.startActivity(intent);
                }else{
                Intent intent= new Intent(context,GestureLoginActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("pageType", 1);
                context.startActivity(intent);
                }
            }else

             if(gestureSetting ==1&&fingerprintSetting==0){
                 Intent intent = new Intent(context,GestureLoginActivity.class);
                 intent.putExtra("type", 2);
                 intent.putExtra("pageType", 1);
                 context.startActivity(intent);
             } else

             if(gestureSetting ==0&&fingerprintSetting==1){
                 Intent intent = new Intent(context,PJHLoginActivity.class);
                 intent.putExtra("type", 2);
                 intent.putExtra("pageType", 1);
                 context.startActivity(intent);
             }
            }
            // Runs whenever a session is active, even if no screen was opened, so the next
            // onScreenStarted does not lock again until the app goes to the background again.
            AppPreferences.getInstance(context.getApplicationContext()).setHomekey(0);
        }
    }

    /**
     * The dialog title depends on the "reset" extra being 1. Cancel and the back key both go to
     * MainActivity. Confirm opens CreateGestureActivity with type 1 and passes on
     * gotoActivityType, which defaults to 0.
     */
    public void showGestureSetupDialog(final Context context ){
        if(!sessionActive){
            Intent intent = new Intent(context,MainActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();
        } else {
            String dialogTitle;
            int resetType = ((Activity)context).getIntent().getIntExtra("reset",0);
            if(resetType==1){
                dialogTitle = "是否重置手势密码";
            }else {
                dialogTitle = "是否设置手势密码";
            }
            DialogHelper.showCustomDialog(context, dialogTitle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,MainActivity.class);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int gotoActivityType=((Activity)context).getIntent().getIntExtra("gotoActivityType", 0);
                    Intent intent = new Intent(context, CreateGestureActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("gotoActivityType", gotoActivityType);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }

            }, new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Intent intent = new Intent(context,MainActivity.class);
                            context.startActivity(intent);
                            ((Activity)context).finish();
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the key event unconsumed, so the dialog still handles
                    // the back key itself.
                    return false;
                }
            });
        }

    }
}
