/*
 * Launch screen: after 500 ms it asks once for consent to the user agreement, then either shows a
 * splash ad or, during a 30-hour window after a fixed moment, skips it, and finally opens
 * MainActivity. Consent is kept as a boolean in the config preferences, so later launches go
 * straight to requestAD. After an ad, the move to MainActivity goes through next and the canJump
 * flag, which onPause and onResume toggle so the switch waits until this screen is in the
 * foreground.
 */
package org.vv.children.sleeping.story;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.thjhsoft.protocal.UserAgreeFirstDialog;
import com.thjhsoft.protocal.UserProtocolActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WelcomeActivity extends AppCompatActivity implements SplashADListener{

    private static final String TAG = "WelcomeActivity";
    private SplashAD splashAD;
    ViewGroup container;
    public boolean canJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        container = findViewById(R.id.v_welcome);
        new Handler().postDelayed(() ->{
            // An unset flag means consent was never given; agree sets it.
            if(!getSharedPreferences("config", MODE_PRIVATE).getBoolean("2.09",false)){
                showPrivacyProtocolDialog();
            }else{
                requestAD();
            }
        },500);

    }


    /**
     * 隐私协议Dialog
     */
    private void showPrivacyProtocolDialog() {
        UserAgreeFirstDialog dialog = UserAgreeFirstDialog.newInstance(getString(R.string.app_name),false,false,false);
        dialog.setListener(new UserAgreeFirstDialog.IListener() {
            @Override
            public void agree() {
                SharedPreferences.Editor editor = getSharedPreferences("config",MODE_PRIVATE).edit();
                editor.putBoolean("2.09",true);
                editor.apply();
                requestAD();
            }

            @Override
            public void refuse() {
                WelcomeActivity.this.finish();
            }

            @Override
            public void showAgreement() {
                Intent intent = new Intent(WelcomeActivity.this, UserProtocolActivity.class);
                intent.putExtra("isAgreement",true);
                startActivity(intent);
            }

            @Override
            public void showSafe() {
                Intent intent = new Intent(WelcomeActivity.this, UserProtocolActivity.class);
                intent.putExtra("isAgreement",false);
                startActivity(intent);
            }

        });
        // The dialog is not cancelable, so it can be left only through agree, which continues, or
        // refuse, which finishes this screen.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "agreement");

    }


    private void requestAD(){
        //检测时间是否大于30小时
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date sharedTime = null;
        try {
            sharedTime = format.parse("2019-12-04 16:37:02");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sharedTime);
            // Until 30 hours after the parsed moment the ad is skipped; after that, each launch
            // requests the splash ad with this activity as its listener.
            calendar.add(Calendar.HOUR,30);
            if(Calendar.getInstance().getTime().before(calendar.getTime())){
                jumpDelayed();
            }else{
                splashAD = new SplashAD(this, "YOUR_GDT_APP_ID", Constants.SplashPosID, this, 0);
                splashAD.fetchAndShowIn(container);
            }
        } catch (ParseException e) {
        }
    }

    private void jumpDelayed(){
        // This opens MainActivity after 2 s without checking canJump, for the paths where no ad is
        // shown.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            this.finish();
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume only sets canJump. If the ad was dismissed while the screen was
        // paused, next set canJump to true, so this resume leaves. If the user comes back from an
        // ad before dismissal, canJump is false here and is only set again.
        if (this.canJump) {
            next();
        }
        this.canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            // Back and home are consumed and never reach super, so back cannot close the splash.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                "AD_DEMO",
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                        adError.getErrorMsg()));
        jumpDelayed();
    }

    private void next() {
        // next navigates only when the screen is in the foreground; otherwise it leaves canJump
        // true so the next onResume does the jump.
        if (this.canJump) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            this.canJump = true;
        }
    }

    /**
     * The remaining ad callbacks play no part in navigation and do nothing.
     */
    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADExposure() {

    }
}
